/*
 * A RecyclerView adapter that lists template titles, where each row holds a collapsible ListView
 * of that title's key templates. Binding resets a row to collapsed at height 0, fills a new child
 * adapter and measures the row's expanded height. Tapping a title collapses the previously
 * selected holder and toggles the tapped one with a height animation. In each child row, the
 * "more" area opens a popup with rename and delete actions: both check the network, call
 * InjectKeyManager, then reload through the fragment. Tapping the rest of the row serializes the
 * template with Gson and opens it through SubPageLauncher. The shared state is selectedHolder and
 * the most recently created popupWindow.
 */
package com.dortabex.center.ui.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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
import com.dortabex.center.ui.fragment.KeyTemplateFragment;
import com.dortabex.center.ui.fragment.SubPageLauncher;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.inject.TemplateCallback;
import com.dortabex.center.ui.widget.dialog.DeleteDialog;
import com.dortabex.center.ui.widget.dialog.RenameDialog;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

public class KeyTemplateAdapter extends RecyclerView.Adapter {

    private List<CustomTemplateTitle> titles;
    private LayoutInflater inflater;
    private Context context;
    private PopupWindow popupWindow;
    /**
     * The last title tapped; it is used to collapse that title when a different one is tapped.
     */
    private KeyTitleHolder selectedHolder;

    public KeyTemplateAdapter(KeyTemplateFragment fragment, Context context, List<CustomTemplateTitle> titles) {
        this.fragment = fragment;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.titles = titles;
    }

    /**
     * Used to reload the whole list after a rename or delete.
     */
    private KeyTemplateFragment fragment;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTitleHolder((KeyTitleHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * 创建一级标题ViewHolder
     */
    public KeyTitleHolder createHolder(ViewGroup parent, int viewType) {
        // Sets the child list's height to 0 at creation, so new rows start collapsed even before
        // the first bind.
        final View view = inflater.inflate(R.layout.keyitem, parent, false);
        ListView listView = (ListView) view.findViewById(R.id.key_list);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = 0;
        listView.requestLayout();
        return new KeyTitleHolder(view);
    }

    /**
     * 绑定一级标题ViewHolder
     */
    public void bindTitleHolder(final KeyTitleHolder holder, int position) {
        // Recycled holders arrive here with old state, so the steps below reset the animation,
        // height, expanded flag and arrow before new data is filled in.
        CustomTemplateTitle title = titles.get(position);
        holder.setImage(R.id.iv_logo, title.getImg(), R.mipmap.logo_dortabex, 30).setText(R.id.tv_name, title.getGameName());
        ListView listView = (ListView) holder.getView(R.id.key_list);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Cancels any running expand or collapse so its update callbacks cannot overwrite the
        // height reset just below.
        if (holder.animator != null) {
            holder.animator.cancel();
        }
        params.height = 0;
        listView.requestLayout();
        // Resetting the flag also means that if selectedHolder still points at this recycled
        // holder, a later collapse() on it returns at once.
        holder.expanded = false;
        RelativeLayout rl_item = (RelativeLayout) holder.getView(R.id.rl_item);
        final ImageView more = (ImageView) holder.getView(R.id.key_more);
        // The arrow rotation persists through fillAfter, so it must be cleared to show the
        // unrotated icon.
        more.clearAnimation();
        final List<CustomKeyTemplate> templates = title.getTemplates();
        final TemplateChildAdapter adapter = new TemplateChildAdapter(templates);
        if (templates != null && templates.size() <= 1){
            //处理点击时footer：listview下方出现的分割线
            listView.setFooterDividersEnabled(false);
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Must run after setAdapter, because the height estimate measures rows through the
        // adapter; it also caches the list and icon views that toggle and collapse use.
        holder.updateListHeight();
        rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps one title open at a time: the old selection collapses before the tapped
                // one toggles.
                if (selectedHolder != null && selectedHolder != holder){
                    selectedHolder.collapse();
                }
                holder.toggle();
                selectedHolder = holder;
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles == null ? 0 : titles.size();
    }

    /**
     * 子条目点击时的弹菜单方法
     */
    private void showPopupMenu(View anchor, final CustomKeyTemplate keyTemplate, final TemplateChildAdapter adapter, final ImageView moreImage) {
        // Each call creates a new popup and overwrites the popupWindow field, so the dismiss calls
        // in the dialog callbacks act on the latest popup.
        View contentView = LayoutInflater.from(context).inflate(R.layout.keysetting_pop, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置动画效果
        popupWindow.setAnimationStyle(R.style.popup_window_anim);
        // 点击外面消失
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background is what lets touches outside the popup dismiss it on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the normal "more" icon; the hover icon is set when the popup is shown.
                moreImage.setBackgroundResource(R.mipmap.mykey_more);
            }
        });
        TextView rename = (TextView) contentView.findViewById(R.id.tv_rename);
        TextView delect = (TextView) contentView.findViewById(R.id.tv_delect);

        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RenameDialog renameDialog = new RenameDialog(context, keyTemplate.getTemplateName());
                renameDialog.setRenameListener(new RenameDialog.RenameListener() {
                    @Override
                    public void onConfirm(final String name) {
                        // Checks run in this order: an empty name, then no network, and each shows
                        // a toast and returns with the popup still open.
                        if (TextUtils.isEmpty(name)) {
                            ToastUtils.showToastResourceReplacing(R.string.empty_title);
                            return;
                        }
                        if (!NetworkHelper.isNetworkAvailable()) {
                            ToastUtils.showToastResourceReplacing(R.string.net_error_text);
                            return;
                        }
                        // A name equal to the current one skips the server call but still falls
                        // through to close the popup.
                        if (!TextUtils.isEmpty(name) && !keyTemplate.getTemplateName().equals(name)) {

                            InjectKeyManager.getInstance().renameJoystickTemplate(keyTemplate.getPackageName(), name, keyTemplate.getTemplateName(), new TemplateCallback() {
                                @Override
                                public void onSuccess() {
                                    // On success, the fragment reloads its data, which rebuilds
                                    // the titles with the new name.
                                    fragment.onLoadData();
                                }

                                @Override
                                public void onFailure() {

                                    ToastUtils.showToastResourceReplacing(R.string.rename_error);
                                }

                                @Override
                                public void onComplete() {
                                }
                            }, true);

                        }
                        // The popup closes as soon as the request is sent, before its result
                        // arrives.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                renameDialog.showDialog();

            }
        });
        delect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final DeleteDialog deleteDialog = new DeleteDialog(context, keyTemplate.getTemplateName());
                deleteDialog.setDeleteListener(new DeleteDialog.DeleteListener() {
                    @Override
                    public void onConfirm() {
                        Log.d("VirtualExpandableListAd", "1");
                        if (!NetworkHelper.isNetworkAvailable()) {
                            Log.d("VirtualExpandableListAd", "6");
                            ToastUtils.showToastResourceReplacing(R.string.net_error_text);
                            return;
                        }
                        // The fragment's onLoadData runs from both onSuccess and onComplete, and
                        // onFailure only shows a toast and logs.
                        InjectKeyManager.getInstance().removeJoystickTemplate(keyTemplate.getPackageName(), keyTemplate.getTemplateName(), new TemplateCallback() {
                            @Override
                            public void onSuccess() {
                                fragment.onLoadData();
                                Log.d("VirtualExpandableListAd", "2");
                            }

                            @Override
                            public void onFailure() {
                                ToastUtils.showToastReplacing(context.getString(R.string.module_delete_error));
                                Log.d("VirtualExpandableListAd", "3");
                            }


                            @Override
                            public void onComplete() {
                                fragment.onLoadData();
                                Log.d("VirtualExpandableListAd", "4");
                            }
                        }, true);
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }

                });
                deleteDialog.showDialog();

            }
        });
        //设置位置
        int[] location = new int[2];
        // Measuring with zero specs (unspecified) gives the popup's wrapped size before it is
        // shown, which the positioning below needs.
        contentView.measure(0, 0);
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();

        anchor.getLocationOnScreen(location);
        // Places the popup left of the anchor by half its own width plus the px20 dimension, and
        // below the anchor's top by px25. For example, an anchor at x 600 with a popup 200 wide
        // gives 500 minus px20.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - width / 2 - context.getResources().getDimensionPixelSize(R.dimen.px20), location[1] + context.getResources().getDimensionPixelSize(R.dimen.px25));
        moreImage.setBackgroundResource(R.mipmap.mykey_more_hover);
    }

    // 一级标题ViewHolder类
    public static class KeyTitleHolder extends BaseViewHolder {

        /**
         * True while the child list is open; toggle flips it and collapse clears it.
         */
        private boolean expanded = false;
        private ListView listView;
        private ImageView moreIcon;
        /**
         * The target height for expanding, computed by updateListHeight.
         */
        private int listHeight;
        /**
         * One animator per holder, so starting a new animation cancels the one in progress.
         */
        private ValueAnimator animator;

        public KeyTitleHolder(View itemView) {
            super(itemView);
        }

        /**
         * Estimates the open height as top and bottom padding, plus one divider, plus the first
         * row's measured height times the row count. For example, padding 10 and 10, a divider of
         * 2, a row of 80 and 3 rows give 262. With no rows the height stays 0.
         */
        public void updateListHeight() {
            listView = (ListView) getView(R.id.key_list);
            moreIcon = (ImageView) getView(R.id.key_more);
            listHeight = 0;
            if (listView != null && listView.getAdapter().getCount() > 0) {
                listHeight += listView.getPaddingBottom();
                listHeight += listView.getPaddingTop();
                listHeight += listView.getDividerHeight();
                View v = listView.getAdapter().getView(0, null, listView);
                if (v != null) {
                    v.measure(0, 0);
                    listHeight += v.getMeasuredHeight() * listView.getAdapter().getCount();
                }
            }
        }

        /**
         * Needs updateListHeight to have run first, because listView and moreIcon are only
         * assigned there.
         */
        public void toggle() {
            expanded = !expanded;
            listView.clearAnimation();
            moreIcon.clearAnimation();
            if (expanded) {
                // Rotates the arrow 90 degrees around its center, and fillAfter keeps it rotated
                // once the animation ends.
                RotateAnimation moreAnim = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                        .RELATIVE_TO_SELF, 0.5f);
                moreAnim.setDuration(200);
                moreAnim.setFillAfter(true);
                moreIcon.startAnimation(moreAnim);
                animateExpand(listView, listHeight);
            } else {
                RotateAnimation moreAnim = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                        .RELATIVE_TO_SELF, 0.5f);
                moreAnim.setDuration(200);
                moreAnim.setFillAfter(true);
                moreIcon.startAnimation(moreAnim);
                animateCollapse(listView, listHeight);
            }
        }

        /**
         * Shrinks the height to 0 over 300 ms and sets the view to GONE once the value reaches 0.
         */
        public void animateCollapse(final View target, int height) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(height, 0);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    if (value == 0) {
                        target.setVisibility(View.GONE);
                    }
                    target.getLayoutParams().height = value;
                    target.setLayoutParams(target.getLayoutParams());
                }
            });
            animator.start();
        }

        public void animateExpand(final View target, int height) {

            // The view is made visible before growing, so that a list hidden by an earlier
            // collapse shows during the expansion.
            target.setVisibility(View.VISIBLE);
            if (animator != null) {
                animator.cancel();
            }
            // Grows from 0 to the measured height over 500 ms, updating the layout params on each
            // frame.
            animator = ValueAnimator.ofInt(0, height);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    target.getLayoutParams().height = value;
                    target.setLayoutParams(target.getLayoutParams());
                }
            });
            animator.start();
        }

        public void collapse() {
            // Does nothing on an already collapsed holder, so the adapter can call it on any
            // previous selection.
            if (!expanded) {
                return;
            }
            expanded = false;
            listView.clearAnimation();
            moreIcon.clearAnimation();
            RotateAnimation moreAnim = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                    .RELATIVE_TO_SELF, 0.5f);
            moreAnim.setDuration(200);
            moreAnim.setFillAfter(true);
            moreIcon.startAnimation(moreAnim);
            animateCollapse(listView, listHeight);
        }
    }

    /**
     * 子项的适配器类
     */
    public class TemplateChildAdapter extends BaseAdapter {
        /**
         * Holds the child list passed in by bindTitleHolder; a null list counts as zero rows.
         */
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the views cached in the tag of a recycled row, and inflates and caches them
            // only when no convertView is given.
            final CustomKeyTemplate template = templates.get(position);
            final ChildViewHolder holder;
            if (null == convertView) {
                holder = new ChildViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_template_child, null);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.mykey_more);
                holder.icon = (ImageView) convertView.findViewById(R.id.mykey_more_image);
                holder.nameText = (TextView) convertView.findViewById(R.id.mykey_name);
                holder.itemLayout = convertView.findViewById(R.id.rl_item);
                holder.keyLine = convertView.findViewById(R.id.key_line);
                holder.line = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // The separator is hidden on the first row, so separators appear only between rows.
            if (position == 0){
                holder.keyLine.setVisibility(View.GONE);
            }else {
                holder.keyLine.setVisibility(View.VISIBLE);
            }
            holder.nameText.setText(template.getTemplateName());
            // Listeners are set again on every getView call so that they capture this position's
            // template rather than a recycled one.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v, template, TemplateChildAdapter.this, holder.icon);
                }
            });
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (template != null) {
                        // The template is passed to the launched page as JSON text, along with an
                        // empty second argument and its name.
                        String template2Json = new Gson().toJson(template);
                        SubPageLauncher.openLookHandler(v.getContext(), template2Json, "", template.getTemplateName());
                    }

                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        /**
         * Caches the row's views so that findViewById runs only once per inflated row.
         */
        public class ChildViewHolder {
            public RelativeLayout layout;
            public ImageView icon;
            public TextView nameText;
            public View itemLayout;
            public View keyLine;
            public View line;

        }
    }
}
