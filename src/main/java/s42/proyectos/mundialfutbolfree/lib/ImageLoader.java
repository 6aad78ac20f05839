package s42.proyectos.mundialfutbolfree.lib;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import s42.proyectos.mundialfutbolfree.R;

/**
 * Loads a picture from a URL into an ImageView through Picasso, showing the placeholder meanwhile.
 */
public class ImageLoader {

    private Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void DisplayImage(String url, ImageView imageView) {
        if (url == null || url.equals("")) {
            imageView.setImageResource(R.drawable.placeholder);
            return;
        }
        Picasso.with(context).load(url).placeholder(R.drawable.placeholder).into(imageView);
    }
}
