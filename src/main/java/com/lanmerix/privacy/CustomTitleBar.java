/*
 * Builds a title bar by inflating a layout with a back icon and a title text into this
 * RelativeLayout, then filling both from XML attributes. Clicks on the icon go to a listener the
 * host sets with setLeftIconOnClickListener; protocolActivity uses it to close itself.
 */
package com.lanmerix.privacy;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tmgp.rome.R;

/**
 * 自定义TitleBar
 */
public class CustomTitleBar extends RelativeLayout implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private CustomImageViewOnClickListener listener;

    /**
     * The only constructor takes an AttributeSet, so the bar is created from a layout file, whose
     * title_text and left_icon attributes are read in init.
     */
    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Passing this as root attaches the inflated children to the bar itself, so the
        // findViewById calls below search them.
        View view = LayoutInflater.from(context).inflate(R.layout.game_agreement_titlebar, this);
        ivBack = view.findViewById(R.id.iv_back);
        tvTitle = view.findViewById(R.id.tv_title);
        init(context, attrs);

    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);
        String titleText = typedArray.getString(R.styleable.CustomTitleBar_title_text);
        // Falls back to the back mipmap when left_icon is absent; a missing title_text gives null,
        // which setText shows as empty text.
        int leftIconId = typedArray.getResourceId(R.styleable.CustomTitleBar_left_icon, R.mipmap.back);
        typedArray.getInt(R.styleable.CustomTitleBar_title_text_size, 10);

        tvTitle.setText(titleText);
        ivBack.setImageResource(leftIconId);
        ivBack.setOnClickListener(this);
        // Recycled only after every attribute is read, because the TypedArray can't be used once
        // it is returned.
        typedArray.recycle();
    }

    /**
     * Takes a string resource id, not text; an id with no string makes getString throw.
     */
    public void setTvTitle(int titleStringId) {
        tvTitle.setText(getContext().getString(titleStringId));
    }

    public interface CustomImageViewOnClickListener {
        void OnClickListener(View view);
    }

    public void setLeftIconOnClickListener(CustomImageViewOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Every click on the back icon goes to this bar's listener, so setLeftIconOnClickListener
        // must be called before the first click.
        listener.OnClickListener(v);
    }
}
