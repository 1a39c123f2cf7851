/*
 * Lists game titles, each with a collapsible list of its key templates, and handles what happens
 * when a template is tapped. Each title row holds a ListView that starts at height 0; tapping the
 * row collapses the row opened before it and animates its own list between 0 and a precomputed
 * height. In pick mode, tapping a template returns its fields to the hosting Activity and finishes
 * it. Otherwise the tap opens a view page with the template as JSON, and a "more" button gives
 * rename and delete actions. Those actions call InjectKeyboardManager and reload through
 * fragment.onLoadData on success.
 */
package com.dortabex.center.ui.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.bean.CustomKeyTemplate;
import com.dortabex.center.bean.CustomTemplateTitle;
import com.dortabex.center.business.network.NetworkHelper;
import com.dortabex.center.ui.adapter3.BaseViewHolder;
import com.dortabex.center.ui.fragment.HandleKeyFragment;
import com.dortabex.center.ui.fragment.SubPageLauncher;
import com.dortabex.center.ui.inject.InjectKeyboardManager;
import com.dortabex.center.ui.inject.TemplateCallback;
import com.dortabex.center.ui.widget.dialog.DeleteDialog;
import com.dortabex.center.ui.widget.dialog.RenameDialog;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

public class KeyTemplateAdapter2 extends RecyclerView.Adapter {
    private Context              context;
    private LayoutInflater       inflater;
    /**
     * Holds only the most recently shown popup; the rename and delete confirm handlers dismiss it
     * through this field.
     */
    private PopupWindow          popupWindow;
    /**
     * Read when a child row is drawn, to show or hide the more button, and again at tap time to
     * choose between returning a result and opening the view page.
     */
    private boolean              pickMode;//是否是选择模式
    private List<CustomTemplateTitle> templateTitles;
    /**
     * The last title row the user tapped; used so that only one row stays expanded at a time. It
     * is not cleared when that holder is rebound for another position.
     */
    private KeyTitleViewHolder   selectedHolder;
    private HandleKeyFragment fragment;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders for this adapter and
        // always returns a KeyTitleViewHolder.
        bindHolder((KeyTitleViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public KeyTemplateAdapter2(HandleKeyFragment fragment, Context context, List<CustomTemplateTitle> templateTitles, boolean pickMode) {
        this.fragment = fragment;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.templateTitles = templateTitles;
        this.pickMode = pickMode;
    }

    public KeyTitleViewHolder createHolder(ViewGroup parent, int viewType) {
        View inflate = inflater.inflate(R.layout.keyitem, parent, false);
        // Forcing the child list to height 0 makes every new row start collapsed; the height is
        // only raised later by expandAnimate.
        ListView lv = (ListView)inflate.findViewById(R.id.key_list);
        lv.getLayoutParams().height = 0;
        lv.requestLayout();
        return new KeyTitleViewHolder(inflate);
    }

    public void bindHolder(final KeyTitleViewHolder holder, int position) {
        CustomTemplateTitle customTemplateTitle = templateTitles.get(position);

        holder.setImage(R.id.iv_logo, customTemplateTitle.getImg(), R.mipmap.logo_dortabex, 30)
                .setText(R.id.tv_name, customTemplateTitle.getGameName());
        final ListView listView = holder.getView(R.id.key_list);
        RelativeLayout rlItem = holder.getView(R.id.rl_item);
        final ImageView moreImage = holder.getView(R.id.key_more);
        List<CustomKeyTemplate> templates = customTemplateTitle.getTemplates();

        // A new child adapter is built on every bind, so a recycled holder never shows the
        // previous position's templates.
        final TemplateChildAdapter adapter = new TemplateChildAdapter(templates);
        // The footer divider is turned off with zero or one template; a null list skips this and
        // the child adapter reports 0 items.
        if(templates != null && templates.size() <= 1){
            listView.setFooterDividersEnabled(false);
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Must run after setAdapter, because it measures the first child view produced by the
        // adapter; it also caches the list and arrow views that toggleExpand and collapse use.
        holder.updateListHeight();
        // A recycled holder may still be animating; cancelling first stops its update listener
        // from writing a height after the reset below.
        if (holder.animator != null) {
            holder.animator.cancel();
        }
        // Resetting the flag, arrow rotation and height together puts the rebound row back into a
        // consistent collapsed state.
        holder.expanded = false;
        moreImage.clearAnimation();
        listView.getLayoutParams().height = 0;
        listView.requestLayout();
        rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the previously opened row before toggling this one; tapping the same row
                // twice just toggles it open and shut.
                if(selectedHolder!=null&&selectedHolder!=holder){
                    selectedHolder.collapse();
                }
                holder.toggleExpand();
                selectedHolder=holder;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null title list is treated as empty.
        return templateTitles == null ? 0 :templateTitles.size();
    }

    /**
     * Does not refresh rows already on screen; the new value applies when rows are next drawn or
     * tapped.
     */
    public void setPickMode(boolean pickMode) {
        this.pickMode = pickMode;
    }

    private void showPopupMenu(View anchor, final CustomKeyTemplate template, final TemplateChildAdapter adapter, final ImageView moreImage) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.keysetting_pop, null);
        // A fresh popup is built on every call and replaces the reference in popupWindow.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popup_window_anim);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, combined with setOutsideTouchable, lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Restores the normal icon when the popup closes, undoing the hover icon set after
        // showAtLocation.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreImage.setBackgroundResource(R.mipmap.mykey_more);
            }
        });
        TextView renameText = (TextView) contentView.findViewById(R.id.tv_rename);
        TextView deleteText = (TextView) contentView.findViewById(R.id.tv_delect);
        renameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RenameDialog renameDialog = new RenameDialog(context, template.getTemplateName());
                renameDialog.setRenameListener(new RenameDialog.RenameListener() {
                    @Override
                    public void onConfirm(String newName) {
                        // Rejects an empty name with a toast and leaves both the dialog listener
                        // and the popup as they are.
                        if (TextUtils.isEmpty(newName) || template == null) {
                            ToastUtils.showToastResourceReplacing(R.string.empty_title);
                            return;
                        }
                        // No request is sent while offline; the popup stays open.
                        if (!NetworkHelper.isNetworkAvailable()) {
                            ToastUtils.showToastResourceReplacing(R.string.net_error_text);
                            return;
                        }

                        // A name equal to the current one sends no request but still dismisses the
                        // popup below.
                        if (!TextUtils.isEmpty(newName) && !newName.equals(template.getTemplateName())) {
                            InjectKeyboardManager.getInstance().renameJoystickTemplate(template.getPackageName(), newName, template.getTemplateName(), new TemplateCallback() {
                                @Override
                                public void onSuccess() {
                                    // On success the fragment reloads the whole list, which
                                    // rebuilds these rows with the new name.
                                    fragment.onLoadData();
                                }

                                @Override
                                public void onFailure() {
                                    ToastUtils.showToastReplacing(context.getString(R.string.rename_error));
                                }

                                @Override
                                public void onFinish() {
                                }
                            });
                        }
                        // The popup is dismissed right after the request is issued, without
                        // waiting for its callback.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        return;
                    }
                });

                renameDialog.show();
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteDialog deleteDialog = new DeleteDialog(context, template.getTemplateName());
                deleteDialog.setDeleteListener(new DeleteDialog.DeleteListener() {
                    @Override
                    public void onConfirm() {
                        if (!NetworkHelper.isNetworkAvailable()) {
                            ToastUtils.showToastResourceReplacing(R.string.net_error_text);
                            return;
                        }
                        // Unlike rename, onFinish also reloads the list, so the fragment reloads
                        // from onFinish as well as from onSuccess.
                        InjectKeyboardManager.getInstance().deleteJoystickTemplate(template.getPackageName(), template.getTemplateName(), new TemplateCallback() {
                            @Override
                            public void onSuccess() {
                                fragment.onLoadData();
                            }

                            @Override
                            public void onFailure() {
                                ToastUtils.showToastReplacing(context.getString(R.string.module_delete_error));
                            }

                            @Override
                            public void onFinish() {
                                fragment.onLoadData();
                            }
                        });

                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                deleteDialog.show();
            }
        });
        int[] location = new int[2];
        // Measuring with 0,0 (UNSPECIFIED) gives the popup's natural size before it is shown, so
        // it can be centred.
        contentView.measure(0,0);
        int contentViewWidth = contentView.getMeasuredWidth();
        int contentViewHeight = contentView.getMeasuredHeight();
        anchor.getLocationOnScreen(location);
        // X is the anchor's screen left minus half the popup width minus px20; Y is the anchor's
        // screen top plus px25. With the anchor at (600, 400), a popup 200 wide, and px20 and px25
        // resolving to 20 and 25 pixels, the popup lands at (480, 425).
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] - contentViewWidth / 2 - context.getResources().getDimensionPixelSize(R.dimen.px20),
                location[1] + context.getResources().getDimensionPixelSize(R.dimen.px25));

        // Marks the more icon as active while the popup is open; the dismiss listener sets it
        // back.
        moreImage.setBackgroundResource(R.mipmap.mykey_more_hover);
    }

    /**
     * Keeps each title row's expand state, its cached list and arrow views, the computed full list
     * height, and one animator shared by expand and collapse.
     */
    public static class KeyTitleViewHolder extends BaseViewHolder {
        private boolean expanded;
        private ListView listView;
        private ImageView moreIcon;
        private int listHeight;
        private ValueAnimator animator;
        public KeyTitleViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Estimates the full list height as top and bottom padding plus one divider height plus
         * the first row's height times the row count, so every row is assumed as tall as row 0.
         * With padding 10+10, divider 1, row 60 and 3 rows, the result is 201.
         */
        public void updateListHeight(){
            listView = (ListView) getView(R.id.key_list);
            moreIcon = (ImageView) getView(R.id.key_more);

             listHeight = 0;
             // With no templates listHeight stays 0, so expanding animates from 0 to 0 and nothing
             // appears.
             if (listView != null && listView.getAdapter().getCount() > 0) {
                listHeight += listView.getPaddingBottom();
                listHeight += listView.getPaddingTop();
                listHeight += listView.getDividerHeight();
                 View view = listView.getAdapter().getView(0, null, listView);

                 if (view != null) {
                     view.measure(0,0);
                     int itemCount = listView.getAdapter().getCount();
                     listHeight += (view.getMeasuredHeight()) * itemCount;
                     //条目较多时额外加半行或一行高度
                     if(itemCount >= 50 && itemCount < 100){
                         listHeight += (view.getMeasuredHeight() / 2);
                     }else if(itemCount >= 100){
                         listHeight += view.getMeasuredHeight();
                     }
                 }
             }

        }

        /**
         * Relies on updateListHeight having run, since listView and moreIcon are only assigned
         * there. The arrow turns 0 to 90 degrees over 200 ms when opening and back when closing,
         * and fillAfter keeps its final angle.
         */
        public void toggleExpand() {
            expanded = !expanded;
            listView.clearAnimation();
            moreIcon.clearAnimation();

            if (expanded) {
                RotateAnimation rotateAnimation = new RotateAnimation(0, 90,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(200);
                rotateAnimation.setFillAfter(true);
                moreIcon.startAnimation(rotateAnimation);
                expandAnimate(listView,listHeight);
            } else {
                RotateAnimation rotateAnimation = new RotateAnimation(90, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(200);
                rotateAnimation.setFillAfter(true);
                moreIcon.startAnimation(rotateAnimation);
                collapseAnimate(listView,listHeight);
            }
        }

        //闭合listview
        public void collapse() {
            if (expanded) {
                expanded = false;
                listView.clearAnimation();
                moreIcon.clearAnimation();
                RotateAnimation rotateAnimation = new RotateAnimation(90, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(200);
                rotateAnimation.setFillAfter(true);
                moreIcon.startAnimation(rotateAnimation);
                collapseAnimate(listView,listHeight);
            }
        }

        /**
         * Cancelling the shared animator first keeps an unfinished expand from fighting this
         * collapse over the height.
         */
        public void collapseAnimate(final View target, int height) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(height,0);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int valueint = (Integer) animation.getAnimatedValue();
                    // At the final value 0 the list is also set to GONE; expandAnimate makes it
                    // VISIBLE again.
                    if (valueint == 0) {
                          target.setVisibility(View.GONE);
                    }
                    target.getLayoutParams().height = valueint;
                    // Passing the params back through setLayoutParams triggers a relayout with the
                    // new height on every frame.
                    target.setLayoutParams(target.getLayoutParams());
                }
            });
            animator.start();
        }

        public void expandAnimate(final View target, int height) {
            // Visibility is restored before animating, because a finished collapse leaves the view
            // GONE.
            target.setVisibility(View.VISIBLE);
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(0,height);
            // Expanding takes 500 ms, collapsing 300 ms.
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int valueint = (Integer) animation.getAnimatedValue();
                    target.getLayoutParams().height = valueint;
                    target.setLayoutParams(target.getLayoutParams());
                }
            });
            animator.start();
        }
    }

    /**
     * An inner class, so its rows can reach the outer context, pickMode and showPopupMenu.
     */
    public class TemplateChildAdapter extends BaseAdapter {
        private List<CustomKeyTemplate> templates;

        public TemplateChildAdapter(List<CustomKeyTemplate> templates) {
            this.templates = templates;
        }

        @Override
        public int getCount() {
            return templates == null ? 0 : templates.size();
        }

        @Override
        public Object getItem(int position) {
            return templates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and its tagged ChildViewHolder when given, so findViewById runs
            // only when a new row is inflated.
            final CustomKeyTemplate template = templates.get(position);
            ChildViewHolder imageHolder;
            View view;
            if (convertView == null) {
                imageHolder = new ChildViewHolder();
                view = LayoutInflater.from(KeyTemplateAdapter2.this.context).inflate(R.layout.item_template_child, null);
                imageHolder.moreContainer = (RelativeLayout) view.findViewById(R.id.mykey_more);
                imageHolder.moreImage = (ImageView) view.findViewById(R.id.mykey_more_image);
                imageHolder.nameText = (TextView) view.findViewById(R.id.mykey_name);
                imageHolder.itemLayout = view.findViewById(R.id.rl_item);
                imageHolder.dividerLine = view.findViewById(R.id.key_line);
                view.setTag(imageHolder);
            } else {
                view = convertView;
                imageHolder = (ChildViewHolder) view.getTag();
            }

            // The top divider is hidden on the first row, so lines only appear between rows.
            if (position == 0) {
                imageHolder.dividerLine.setVisibility(View.GONE);
            } else {
                imageHolder.dividerLine.setVisibility(View.VISIBLE);
            }
            imageHolder.nameText.setText(template.getTemplateName());
            final ChildViewHolder finalImageHolder = imageHolder;
            // Listeners are set again on every call, so a reused row always acts on the template
            // at its current position.
            imageHolder.moreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyTemplateAdapter2.this.showPopupMenu(v, template, TemplateChildAdapter.this, finalImageHolder.moreImage);
                }
            });
            // Rename and delete are not offered in pick mode.
            if(pickMode){
                imageHolder.moreContainer.setVisibility(View.GONE);
            }else{
                imageHolder.moreContainer.setVisibility(View.VISIBLE);
            }

            imageHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each value is joined to an empty string, so a null field is sent as the text
                    // "null" rather than as a missing extra. The context must be an Activity,
                    // because it is cast to set the result and finish.
                    if(pickMode){
                        Intent intent = new Intent();
                        intent.putExtra("packName",""+template.getPackageName());
                        intent.putExtra("templateName", ""+template.getTemplateName());
                        intent.putExtra("gameImg", ""+template.getImage());
                        intent.putExtra("gameId", ""+template.getGameId());
                        intent.putExtra("gameName", ""+template.getGameName());
                        intent.putExtra("type",2);
                        ((Activity)context).setResult(8200, intent);
                        ((Activity)context).finish();
                    }else{
                        // Outside pick mode, the template is serialised with Gson and its JSON is
                        // handed to the view page along with the template name.
                        Gson gson = new Gson();
                        String template_json = gson.toJson(template);
                        SubPageLauncher.openLookKeyboard(v.getContext(),template_json,"",template.getTemplateName());
                    }
                }
            });
            return view;
        }

        /**
         * Caches the row's child views so that reused rows skip lookups.
         */
        public class ChildViewHolder{
            public RelativeLayout moreContainer;
            public ImageView moreImage;
            public TextView nameText;
            public View itemLayout;
            public View dividerLine;
        }
    }
}
