/*
 * Handles one dashboard card whose tap redraws a shared GoogleMap with a single group of vehicle
 * markers, chosen by the card's adapter position: 0 draws the online markers, 1 the idle markers
 * and 2 the offline markers. Each group has its own icon and uses the map's string value as the
 * marker title. The markers come from static getters on GroupsAndVehicles, so those maps must be
 * filled before a card is tapped. After plotting, the camera is animated to fit every plotted
 * point, and any exception during the tap is caught and logged.
 */
package com.torvotro.glodeveloper.transportincharge.Adapter;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvotro.glodeveloper.transportincharge.R;
import com.torvotro.glodeveloper.transportincharge.javaclasses.GroupsAndVehicles;
import com.torvotro.glodeveloper.transportincharge.util;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class dashboardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    TextView title,content;
    ImageView image;
    GoogleMap googleMap;
    public dashboardViewHolder(View itemView,GoogleMap googleMap) {
        super(itemView);
        this.googleMap = googleMap;
        itemView.setOnClickListener(this);
        title = itemView.findViewById(R.id.title);
        content = itemView.findViewById(R.id.content);
        image = itemView.findViewById(R.id.imageView2);
    }

    @Override
    public void onClick(View view) {
        try {
            // While the layout is changing this can be -1, and then no branch matches: the map is
            // cleared, nothing is included and builder.build() throws, which the catch below logs.
            int adapterPosition = this.getAdapterPosition();
            System.out.println("Clicked position "+adapterPosition);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Clearing happens before the branch, so earlier markers are removed even when the
                // chosen group turns out to be empty.
                googleMap.clear();
            if (adapterPosition == 0) {
                util.println(null, "Moving Clicked ");
                Map<LatLng, String> onlinemarkers = GroupsAndVehicles.getOnlinemarkers();
                Set<LatLng> latLngs = onlinemarkers.keySet();
                Iterator<LatLng> iterator = latLngs.iterator();

                while (iterator.hasNext()) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    LatLng next = iterator.next();

                    // A point is plotted only if both coordinates are non-zero, so (12.9, 0.0) is
                    // skipped. The non-short-circuit & gives the same result here because both
                    // sides are plain comparisons.
                    if (next.latitude != 0 & next.longitude != 0) {

                        markerOptions.position(next);
                        markerOptions.title(onlinemarkers.get(next));
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.runngmarker));

                        googleMap.addMarker(markerOptions);
                        // Only plotted points go into the bounds, so skipped zero coordinates do
                        // not stretch the camera view.
                        builder.include(next);
                    }
                }

            } else if (adapterPosition == 1) {
                util.println(null, "idle clicked");
                Map<LatLng, String> idlemarkers = GroupsAndVehicles.getIdlemarkers();
                Set<LatLng> latLngs = idlemarkers.keySet();
                Iterator<LatLng> iterator = latLngs.iterator();

                while (iterator.hasNext()) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    LatLng next = iterator.next();
                    if (next.latitude != 0 & next.longitude != 0) {
                        markerOptions.position(next);
                        markerOptions.title(idlemarkers.get(next));
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.idlemarker));

                        googleMap.addMarker(markerOptions);
                        builder.include(next);
                    }
                }

            } else if (adapterPosition == 2) {
                util.println(null, "offline clicked");
                Map<LatLng, String> offlinemarkers = GroupsAndVehicles.getOfflinemarkers();
                Set<LatLng> latLngs = offlinemarkers.keySet();
                Iterator<LatLng> iterator = latLngs.iterator();

                while (iterator.hasNext()) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    LatLng next = iterator.next();
                    if (next.latitude != 0 & next.longitude != 0) {

                        markerOptions.position(next);
                        markerOptions.title(offlinemarkers.get(next));
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.offmarker));

                        googleMap.addMarker(markerOptions);
                        builder.include(next);
                    }
                }

            }



            // LatLngBounds.Builder.build() throws IllegalStateException when no point was
            // included, for example at position 3 or when every point has a zero coordinate. The
            // catch handles this, and the camera does not move.
            LatLngBounds bounds = builder.build();
            DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            int padding = (int) (screenWidth * 0.10); // offset from edges of the map 10% of screen
            int padding1 = 300;
            // The bounds are fitted into an area 300 px smaller than the screen in each direction.
            // On a 1080x1920 screen that area is 780x1620, with a padding of 108 px.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, screenWidth-padding1, screenHeight-padding1, padding);
            googleMap.animateCamera(cu);
        }catch (Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
        }
    }
}
