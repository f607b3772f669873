/*
 * Shows the start menu as a grid of circles: rows × columns plain cells plus one extra speaker
 * cell at the end. The cell at position 6 becomes the PLAY button, and its clicks go straight to
 * the host activity, which must be a MainActivity. The speaker cell also forwards its clicks to
 * MainActivity and then redraws the grid so the icon follows the new setting. The adapter is built
 * in onCreate and attached to the grid in onCreateView.
 */
package net.brivabex.anomaly;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import lib.common.ads.BannerLoader;
import lib.common.ads.ContentRating;
import net.brivabex.anomaly.prefs.AnomalySettings;

public class MenuFragment extends Fragment {

    BaseAdapter menuAdapter;
    /**
     * With 3 rows and 4 columns the grid holds 12 plain cells plus the speaker cell, 13 in all.
     * The speaker therefore sits alone on a fourth row.
     */
    int rows = 3;
    int columns = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // The extra cell is the speaker toggle.
                return rows * columns + 1;
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int pos) {
                // Only the last position, 12 with the default size, uses the speaker layout.
                return pos == getCount() - 1 ? 1 : 0;
            }

            @Override
            public View getView(final int i, View convertView, ViewGroup viewGroup) {
                int viewType = getItemViewType(i);
                MenuHolder holder;
                if (convertView == null) {
                    holder = new MenuHolder();
                    // Each view type inflates its own layout and fills only its own holder field.
                    // title stays null for the speaker cell, and speakerIcon stays null for the
                    // others.
                    switch (viewType) {
                        case 0:
                            convertView = getActivity().getLayoutInflater().inflate(R.layout.item_menu, viewGroup, false);
                            holder.title = convertView.findViewById(R.id.textViewMenuTitle);
                            break;
                        case 1:
                            convertView = getActivity().getLayoutInflater().inflate(R.layout.item_menu_speaker, viewGroup, false);
                            holder.speakerIcon = convertView.findViewById(R.id.imageViewSpeaker);
                            holder.speakerIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ((MainActivity) getActivity()).onClick(view);
                                    // Redraws the cells so the speaker background and icon show
                                    // the setting MainActivity has just flipped.
                                    menuAdapter.notifyDataSetChanged();
                                }
                            });
                            break;
                    }
                    // Both layouts must contain viewMenuContainer, which carries the circle
                    // background.
                    holder.container = convertView.findViewById(R.id.viewMenuContainer);

                    convertView.setTag(holder);
                } else {
                    holder = (MenuHolder) convertView.getTag();
                }
                // With the default 3×4 grid, position 6 is a type-0 cell, the third cell of the
                // second row, so title is set.
                if (i == 6) {
                    holder.title.setOnClickListener((MainActivity) getActivity());
                    holder.title.setText("PLAY");
                    holder.container.setBackgroundResource(R.drawable.shape_circle_primary);
                } else {
                    switch (viewType) {
                        case 0:
                            // A recycled cell may have been the PLAY cell, so the listener, text
                            // and background are reset on every bind.
                            holder.title.setOnClickListener(null);
                            holder.title.setText("");
                            holder.container.setBackgroundResource(R.drawable.shape_circle_yellow);
                            break;
                        case 1:
                            // The setting is read on every bind, so notifyDataSetChanged is enough
                            // to update the cell.
                            boolean speakerOn = AnomalySettings.isSpeakerOn(getActivity());
                            holder.container.setBackgroundResource(speakerOn ? R.drawable.shape_circle_primary : R.drawable.shape_circle_yellow);
                            holder.speakerIcon.setImageResource(
                                    speakerOn ? R.drawable.speaker_high : R.drawable.speaker_mute);
                            break;
                    }
                }
                return convertView;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        BannerLoader adLoader = new BannerLoader(getActivity(), null);
        adLoader.contentRating = ContentRating.G;
        adLoader.setTestDeviceIds(getResources().getStringArray(R.array.adsTestDeviceIds));
        // Same G-rated banner setup as the game screen.
        adLoader.load(rootView.findViewById(R.id.adView), -1);

        GridView gridMenu = rootView.findViewById(R.id.gridMenu);
        gridMenu.setNumColumns(columns);
        gridMenu.setAdapter(menuAdapter);
        return rootView;
    }

    class MenuHolder {
        TextView title;
        View container;
        ImageView speakerIcon;
    }
}
