/*
 * Shows one customer-service entry as a tappable row: it inflates its own layout, displays the
 * bean's title, and on tap opens WebViewActivity with that bean's URL. setData must run before the
 * row is tapped, because the click handler reads the stored bean.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.CustomerServiceCenterBean;
import com.dortabex.center.ui.activity.WebViewActivity;

public class CustomerServiceCenterItem extends LinearLayout implements View.OnClickListener {
    private CustomerServiceCenterBean item;
    private TextView titleView;

    public CustomerServiceCenterItem(Context context) {
        this(context, null);
    }

    public CustomerServiceCenterItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomerServiceCenterItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both shorter constructors chain here, so the layout is inflated and titleView found
        // whichever constructor is used.
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_customer_service_center, this);
        titleView = findViewById(R.id.item_text);
        View itemLayout = findViewById(R.id.item_layout);
        // Taps are handled on the inner item_layout view, so this class's own onClick below is not
        // what responds.
        itemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // The bean's say URL travels under the "url" extra key.
                intent.putExtra("url",item.getSayUrl());
                getContext().startActivity(intent);
            }
        });
    }

    public void setData(CustomerServiceCenterBean item) {
        this.item = item;
        // titleView is ready here because every constructor runs initView first.
        titleView.setText(item.getTitle());
    }

    @Override
    public void onClick(View v) {
    }

}
