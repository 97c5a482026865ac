/*
 * Shows a picture enlarged in a full-screen black dialog with an optional caption. The constructor
 * builds the view tree in code: a black root, a vertical content layout with a fit-centre
 * SimpleDraweeView taking the spare height and a caption below it, each tap target wired to
 * onClick, which dismisses. showImage sets the padding and caption, gives the image view a Fresco
 * controller with an optional low-resolution request, and shows the dialog if it is not already
 * showing.
 */
package com.yixia.videoeditor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;

/**
 * Shows a picture (a user's avatar) enlarged over a black full-screen window. The small picture,
 * usually already in the cache, shows at once and the large one replaces it when it arrives. A
 * tap anywhere closes the dialog.
 */
public class ImageScaleDialog extends Dialog implements View.OnClickListener {

    private final SimpleDraweeView imageView;
    private final TextView textView;
    private final LinearLayout content;

    public ImageScaleDialog(Context context) {
        // A full-screen theme without a title bar, so the picture can use the whole screen.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCanceledOnTouchOutside(true);

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        // The root, the content and the image each get this listener because a clickable child
        // consumes its own taps; together they make any tap close the dialog.
        root.setOnClickListener(this);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setOnClickListener(this);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .build();
        imageView = new SimpleDraweeView(context, hierarchy);
        imageView.setOnClickListener(this);
        // Height 0 with weight 1 gives the picture all the height left after the caption.
        content.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // Hidden until showImage supplies a caption.
        textView.setVisibility(View.GONE);
        content.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // A black window background matches the root, so no theme background shows around the
            // content.
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Shows the dialog with the picture at imageUrl, lowResUrl standing in until it is loaded.
     *
     * @param text      a line shown under the picture; empty for none
     * @param marginDp  space kept free around the picture, in dp
     * @param imageUrl  the large picture
     * @param lowResUrl the small picture shown first; empty or the same as imageUrl for none
     */
    public void showImage(String text, int marginDp, String imageUrl, String lowResUrl) {
        // The margin is converted to pixels by DeviceUtils.dipToPX and applied as padding on all
        // four sides, which keeps both picture and caption inside it.
        int margin = DeviceUtils.dipToPX(getContext(), marginDp);
        content.setPadding(margin, margin, margin, margin);

        if (StringUtils.isNotEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        // With an empty imageUrl the controller is left as it was, so the view keeps whatever it
        // showed before.
        if (StringUtils.isNotEmpty(imageUrl)) {
            Uri uri = ImageLoader.parseUri(imageUrl);
            ImageRequest lowRes = null;
            // The low-resolution request is skipped when it is empty or names the same URL, which
            // would only load the same picture twice.
            if (StringUtils.isNotEmpty(lowResUrl) && !lowResUrl.equals(imageUrl)) {
                lowRes = ImageRequest.fromUri(ImageLoader.parseUri(lowResUrl));
            }
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setLowResImageRequest(lowRes)
                    .setImageRequest(ImageRequest.fromUri(uri))
                    .setOldController(imageView.getController())
                    .build();
            imageView.setController(controller);
        }
        // showImage may be called on an open dialog to swap the picture without calling show a
        // second time.
        if (!isShowing()) {
            show();
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap target routes here, so any tap closes the dialog.
        dismiss();
    }
}
