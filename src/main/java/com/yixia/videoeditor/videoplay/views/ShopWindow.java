/*
 * A product strip with an icon and a "price content" text line, where the price part is colored.
 * setData fills it in or hides it. Taps on the strip, the icon or the text all open the item's url
 * in InternalBrowserActivity. The two-argument constructor inflates the layout and finds the child
 * views, so it must be the one used before setData is called.
 */
package com.yixia.videoeditor.videoplay.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.po.POShopWindow;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;

/**
 * 带货中心
 *
 */
public class ShopWindow extends LinearLayout {

    private POShopWindow shopWindow;
    private SimpleDraweeView iconView;
    private TextView priceView;
    private Context context;

    private boolean hasData = false;

    public ShopWindow(Context context) {
        super(context);
        Logger2.error("ShopWindow shopwindow1");
        this.context = context;
    }

    public ShopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger2.error("ShopWindow shopwindow2");
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.video_item_shop_window, this);

        iconView = (SimpleDraweeView) findViewById(R.id.shopwindow_icon);
        priceView = (TextView) findViewById(R.id.shopwindow_price);

        // The field initializer for clickListener runs before this constructor body, so the
        // listener is already non-null here.
        this.setOnClickListener(clickListener);
        priceView.setOnClickListener(clickListener);
        iconView.setOnClickListener(clickListener);
    }

    public void setData(POShopWindow shopWindow) {
        // With null the view is hidden and the previous shopWindow is cleared, so a tap opens
        // nothing.
        if (shopWindow != null) {
            hasData = true;
            setVisibility(View.VISIBLE);
            this.shopWindow = shopWindow;
            ImageLoader.displayImageFromPath(iconView, shopWindow.getIcon());
            // Only the price is highlighted. For example, price "¥99" and content "abc" give "¥99
            // abc", and characters 0 to 2 are colored.
            int length = shopWindow.getPrice().length();
            priceView.setText(shopWindow.getPrice() + " " + shopWindow.getContent());
            setTextColor(priceView, length);
        } else {
            hasData = false;
            this.shopWindow = null;
            setVisibility(View.GONE);
        }
    }

    public void setTextColor(TextView view, int length) {
        // The builder is made from the plain text, so any earlier spans are dropped. length must
        // not exceed the text length, or setSpan throws IndexOutOfBoundsException.
        SpannableStringBuilder style = new SpannableStringBuilder(view.getText().toString());
        style.setSpan(
                new ForegroundColorSpan(Color.parseColor("#ff7b4d")), 0,
                length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(style);
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // This reads the current shopWindow when the tap happens, not when the listener was
            // attached.
            if (shopWindow != null) {
                Intent intent = new Intent(context, InternalBrowserActivity.class);
                intent.putExtra("url", shopWindow.getUrl());
                getContext().startActivity(intent);
            }
        }
    };

}
