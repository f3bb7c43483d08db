package eu.cylemex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import eu.cylemex.models.CompanyOffer;

import java.util.HashMap;
import java.util.Map;

/**
 * Supplies the contents for the map's default info window. Avatar bitmaps load asynchronously, so
 * each marker's bitmap is cached here and the window is reopened once the bitmap arrives.
 */
public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
{
    private Context mContext;

    public MapInfoWindowAdapter(Context ctx)
    {
        mContext = ctx;
    }

    /**
     * A marker has an entry only between onResourceReady and onLoadCleared or remove, so a missing
     * entry means "load it".
     */
    private final Map<Marker, Bitmap> images = new HashMap<Marker, Bitmap>();
    /**
     * One reusable target per marker, so a new Glide load into it replaces any earlier request for
     * the same marker.
     */
    private final Map<Marker, Target<Bitmap>> targets = new HashMap<>();

    /**
     * Clear the last Glide request for the marker and then show its info window,
     * so that the image is loaded again
     * @param marker which is clicked
     */
    public void showInfoWindow(Marker marker)
    {
        // clear the last request to glide
        Glide.clear(targets.get(marker));

        // subsequent calls will show the infoWindow
        marker.showInfoWindow();
    }

    /**
     * Remove the marker from the list and clean up the target
     * @param marker the marker we want to delete
     */
    public void remove(Marker marker)
    {
        images.remove(marker);
        Glide.clear(targets.remove(marker));
        marker.remove();
    }

    @Override
    public View getInfoContents(Marker marker)
    {
        CompanyOffer companyOffer = (CompanyOffer) marker.getTag();
        View view = LayoutInflater.from(mContext).inflate(R.layout.map_infowindow, null);
        ImageView avatar;

        // On the first call the window is built without an avatar. Glide's callback then calls
        // showInfoWindow again, which re-enters here and finds the cached bitmap.
        Bitmap image = images.get(marker);
        // if the bitmap image is null then we need to load it and show the window again
        if (image == null)
        {
            // Load image using glide
            Glide.with(mContext)
                    .load(companyOffer.image)
                    .asBitmap()
                    .dontAnimate()
                    .into(getTarget(marker));
        }
        else
        {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            avatar.setImageBitmap(image);
        }

        // Template textViews
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(companyOffer.name);

        TextView description = (TextView) view.findViewById(R.id.description);
        description.setText(companyOffer.category);
        return view;
    }

    @Override
    public View getInfoWindow(Marker marker)
    {
        // Returning null keeps the default window frame and makes the map call getInfoContents
        // instead.
        return null;
    }

    /**
     * Get the target for loading the image, if is null create one
     */
    private Target<Bitmap> getTarget(Marker marker)
    {
        Target<Bitmap> target = targets.get(marker);

        // Create a new target instance for the marker and save reference
        if (target == null)
        {
            target = new InfoTarget(marker);
            targets.put(marker, target);
        }

        return target;
    }

    private class InfoTarget extends SimpleTarget<Bitmap>
    {
        Marker marker;

        InfoTarget(Marker marker)
        {
            // Width and height are both the avatar dimension in pixels, so Glide is asked for a
            // square image of that size.
            super(
                    mContext.getResources().getDimensionPixelSize(R.dimen.avatar_size),
                    mContext.getResources().getDimensionPixelSize(R.dimen.avatar_size));

            this.marker = marker;
        }

        @Override
        public void onLoadCleared(Drawable placeholder)
        {
            // Dropping the bitmap means the next getInfoContents for this marker starts a fresh
            // load.
            images.remove(marker);
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
        {
            images.put(marker, resource);
            marker.showInfoWindow();
        }
    }
}
