/*
 * Shows key-mapping templates grouped by game in a RecyclerView. Each group row holds a nested
 * ListView of that game's templates, which expands and collapses by animating its height.
 * onBindViewHolder resets the group to collapsed, attaches a TemplateChildAdapter and precomputes
 * the full list height. A click on the group row collapses the previously clicked group, toggles
 * this one and records it as selectedHolder. Child rows depend on showActions. When it is true,
 * tapping a row returns the template's fields as the hosting Activity's result and finishes it.
 * Otherwise tapping opens a viewer, and a more button shows a rename/delete popup. Both actions go
 * through InjectKeyManager and ask the fragment to refresh its templates.
 */
package com.dortabex.center.ui.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.dortabex.center.ui.fragment.JoystickFragment;
import com.dortabex.center.ui.fragment.SubPageLauncher;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.inject.TemplateCallback;
import com.dortabex.center.ui.widget.dialog.DeleteDialog;
import com.dortabex.center.ui.widget.dialog.RenameDialog;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

public class TemplateAdapter2 extends RecyclerView.Adapter<TemplateAdapter2.GroupViewHolder> {

    private Context context;
    private JoystickFragment fragment;
    private List<CustomTemplateTitle> templates;
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    /**
     * Read when child rows are drawn and again when they are clicked. setShowActions issues no
     * notify, so the more button's visibility changes only on the next redraw, while click
     * behaviour changes at once.
     */
    private boolean showActions;
    /**
     * A holder reference rather than a position, so it follows that holder through recycling into
     * other positions.
     */
    private TemplateAdapter2.GroupViewHolder selectedHolder;

    public TemplateAdapter2(JoystickFragment fragment,Context context, List<CustomTemplateTitle> templates, boolean showActions) {
        this.fragment=fragment;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.templates = templates;
        this.showActions = showActions;
    }

    public void setShowActions(boolean showActions){
        this.showActions = showActions;
    }
    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // New group rows start with a zero-height nested list, so they appear collapsed before any
        // animation runs.
        View itemView = inflater.inflate(R.layout.keyitem, parent, false);
        ListView listView=itemView.findViewById(R.id.key_list);
        ViewGroup.LayoutParams params2 = listView.getLayoutParams();
        params2.height = 0;
        listView.requestLayout();
        return new GroupViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TemplateAdapter2.GroupViewHolder holder, int position) {
        CustomTemplateTitle template = templates.get(position);
        GroupViewHolder groupHolder = holder;
        groupHolder.setImage(R.id.iv_logo, template.getImg(), R.mipmap.logo_dortabex, 30).setText(R.id.tv_name, template.getGameName());
        ListView listView=(ListView) groupHolder.getView(R.id.key_list);
        // Every bind resets the holder to collapsed. It sets the height to 0, clears expanded,
        // cancels any running height animator and clears the arrow's held rotation, so a recycled
        // holder does not keep another group's expansion.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = 0;
        listView.requestLayout();
        RelativeLayout item=(RelativeLayout) groupHolder.getView(R.id.rl_item);
        ImageView moreIcon=(ImageView) groupHolder.getView(R.id.key_more);
        groupHolder.expanded = false;
        if (groupHolder.heightAnimator != null) {
            groupHolder.heightAnimator.cancel();
        }
        moreIcon.clearAnimation();
        List<CustomKeyTemplate> childTemplates = template.getTemplates();
        // A null child list still gets an adapter; its getCount returns 0, so the measured height
        // stays 0.
        TemplateChildAdapter adapter=new TemplateChildAdapter(childTemplates);
        if(null!=childTemplates&&childTemplates.size()<=1){
            listView.setFooterDividersEnabled(false);
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Must run after setAdapter, because updateListHeight measures rows through the list's
        // current adapter; it also caches templateList and arrowIcon for toggleExpanded.
        groupHolder.updateListHeight();
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 如果已有选中项且不是当前项，先收起之前的
                if (selectedHolder != null && selectedHolder != groupHolder) {
                    selectedHolder.collapse();
                }

                // 展开/收起当前项
                groupHolder.toggleExpanded();

                // 更新当前选中项
                selectedHolder = groupHolder;
            }
        });
    }

    @Override
    public int getItemCount() {
        return templates == null?0:templates.size();
    }

    /**
     * Builds a new PopupWindow on each tap and stores it in the popupWindow field, which the
     * rename and delete confirm handlers dismiss. imageView shows the hover icon while the popup
     * is up and returns to the normal icon on dismiss.
     */
    private void showPopupMenu(View anchorView, CustomKeyTemplate template, TemplateChildAdapter adapter, ImageView imageView) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.keysetting_pop, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popup_window_anim);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that touches outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imageView.setBackgroundResource(R.mipmap.mykey_more);
            }
        });

        TextView tv_rename = contentView.findViewById(R.id.tv_rename);
        TextView tv_delect = contentView.findViewById(R.id.tv_delect);

        tv_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RenameDialog dialog = new RenameDialog(context, template.getTemplateName());
                dialog.setRenameListener(new RenameDialog.RenameListener() {
                    @Override
                    public void onConfirm(String title) {
                        // Checks run in order: empty title, then network. Each shows a toast and
                        // returns early, leaving both the dialog flow and the popup as they are.
                        if(TextUtils.isEmpty(title)){
                            ToastUtils.showToastResourceReplacing(R.string.empty_title);
                            return;
                        }
                        if(!NetworkHelper.isNetworkAvailable()){
                            ToastUtils.showToastResourceReplacing(R.string.net_error_text);
                            return;
                        }
                        // An unchanged name sends no request but still reaches the dismiss below.
                        if(!TextUtils.isEmpty(title)&&!template.getTemplateName().equals(title)){
                            InjectKeyManager.getInstance().renameJoystickTemplate(template.getPackageName(),title,template.getTemplateName(), new TemplateCallback() {
                                @Override
                                public void onSuccess() {
                                    // The fragment reloads its templates only when the rename
                                    // reports success; failure only shows a toast.
                                    fragment.refreshTemplates();
                                }

                                @Override
                                public void onFailure() {
                                    ToastUtils.showToastResourceReplacing(R.string.rename_error);
                                }

                                @Override
                                public void onFinish() {

                                }
                            });
                        }
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                dialog.showDialog();
            }
        });
        tv_delect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteDialog dialog = new DeleteDialog(context, template.getTemplateName());
                dialog.setDeleteListener(new DeleteDialog.DeleteListener() {
                    @Override
                    public void onConfirm() {
                        if(!NetworkHelper.isNetworkAvailable()){
                            ToastUtils.showToastResourceReplacing(R.string.net_error_text);
                            return;
                        }
                        // refreshTemplates is called from both onSuccess and onFinish, while
                        // onFailure only shows a toast.
                        InjectKeyManager.getInstance().removeJoystickTemplate(template.getPackageName(), template.getTemplateName(), new TemplateCallback() {
                            @Override
                            public void onSuccess() {
                                fragment.refreshTemplates();
                            }

                            @Override
                            public void onFailure() {
                                ToastUtils.showToastReplacing(context.getString(R.string.module_delete_error));
                            }

                            @Override
                            public void onFinish() {
                                fragment.refreshTemplates();
                                Log.d("ExpandableListAdapter", "4");
                            }
                        });
                        // The popup closes as soon as the delete request is sent, without waiting
                        // for any callback.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                dialog.showDialog();
            }
        });

        int[] location = new int[2];
        // measure(0, 0) passes UNSPECIFIED specs, so the popup's natural size is known before it
        // is shown.
        contentView.measure(0, 0);
        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();
        anchorView.getLocationOnScreen(location);
        // For example, with the anchor at screen x 600, a popup 200 wide and px20 resolving to 20,
        // x = 600 - 100 - 20 = 480.
        int x = location[0] - popupWidth / 2 - context.getResources().getDimensionPixelSize(R.dimen.px20); // 负值使其在控件左边
        int y = location[1] + context.getResources().getDimensionPixelSize(R.dimen.px25);
        // With NO_GRAVITY, x and y are taken as absolute screen coordinates, matching the values
        // from getLocationOnScreen.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
        imageView.setBackgroundResource(R.mipmap.mykey_more_hover);
    }

    /**
     * An inner, non-static class, so it can reach the outer context, showActions and
     * showPopupMenu.
     */
    public class TemplateChildAdapter extends BaseAdapter{

        private List<CustomKeyTemplate> templates;

        public TemplateChildAdapter(List<CustomKeyTemplate> templates){
            this.templates = templates;
        }

        @Override
        public int getCount() {
            return null==templates?0: templates.size();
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
            final CustomKeyTemplate template = templates.get(position);
            ChildViewHolder holder;
            // Rows are recycled through the ChildViewHolder tag. Every piece of per-row state
            // below is set on each call, so recycled rows do not keep values from their previous
            // template.
            if (convertView == null) {
                // 加载布局
                holder = new ChildViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_template_child, null);
                holder.container= (RelativeLayout) convertView.findViewById(R.id.mykey_more);
                holder.moreIcon=(ImageView)convertView.findViewById(R.id.mykey_more_image);
                holder.nameView = (TextView) convertView.findViewById(R.id.mykey_name);
                holder.rowLayout = convertView.findViewById(R.id.rl_item);
                holder.keyLine=convertView.findViewById(R.id.key_line);
                holder.divider=convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            // The first row hides key_line and every later row shows it.
            if(position==0){
                holder.keyLine.setVisibility(View.GONE);
            }else{
                holder.keyLine.setVisibility(View.VISIBLE);
            }

            holder.nameView.setText(template.getTemplateName());
            ChildViewHolder finalHolder = holder;
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(view, template,TemplateChildAdapter.this,finalHolder.moreIcon);
                }
            });
            // In picking mode the more button is hidden, so the rename/delete popup can be reached
            // only when showActions is false.
            if (showActions) {
                holder.container.setVisibility(View.GONE);
            } else {
                holder.container.setVisibility(View.VISIBLE);
            }
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (showActions) {
                        // Each string extra is built by appending to "", so a null field arrives
                        // as the text "null" rather than as null; type is the only integer extra.
                        // The casts require context to be an Activity.
                        Intent intent = new Intent();
                        intent.putExtra("packName", ""+template.getPackageName());
                        intent.putExtra("templateName", ""+template.getTemplateName());
                        intent.putExtra("gameImg", ""+template.getImage());
                        intent.putExtra("gameId", ""+template.getGameId());
                        intent.putExtra("gameName", ""+template.getGameName());
                        intent.putExtra("type", 1);
                        ((Activity) context).setResult(8200, intent);
                        ((Activity) context).finish();
                    } else {
                        if (null != template) {
                            // The viewer receives the whole template serialized to JSON with Gson,
                            // plus its name.
                            Gson gson1 = new Gson();
                            String template2 = gson1.toJson(template);
                            SubPageLauncher.openLookHandler(view.getContext(),template2,"",template.getTemplateName());
                        }
                    }
                }
            });

            return convertView;
        }


        public class ChildViewHolder {
            public TextView nameView;
            public View rowLayout;
            public RelativeLayout container;
            public ImageView moreIcon;
            public View keyLine;
            public View divider;
        }

    }


    /**
     * Holds the expand state of one group row. templateList and arrowIcon are set only by
     * updateListHeight, so it must run before toggleExpanded.
     */
    public static class GroupViewHolder extends BaseViewHolder {
        private boolean expanded;
        private ListView templateList;
        private ImageView arrowIcon;
        /**
         * Target height for expanding, computed once per bind rather than measured while
         * animating.
         */
        private int listHeight;
        private ValueAnimator heightAnimator;

        public GroupViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Estimates the full list height from the first row only. It adds top and bottom padding,
         * one divider height, and the first row's height times the count. For example, padding 0,
         * divider 1, row 60 and 3 items give 1 + 180 = 181. From 50 to 99 items half a row is
         * added, and from 100 items on a whole row. With no items the height is 0.
         */
        public void updateListHeight() {
            templateList = (ListView) getView(R.id.key_list);
            arrowIcon = (ImageView) getView(R.id.key_more);
            listHeight = 0;
            if (templateList != null) {
                if (templateList != null && templateList.getAdapter().getCount() > 0) {
                    // 加上上下内边距和分割线高度
                    listHeight += templateList.getPaddingBottom();
                    listHeight += templateList.getPaddingTop();
                    listHeight += templateList.getDividerHeight();
                    // 获取第一个子项高度
                    View item1 = templateList.getAdapter().getView(0, null, templateList);
                    if (item1 != null) {
                        // UNSPECIFIED specs give the row's natural size, unconstrained by the
                        // list's width.
                        item1.measure(0, 0);
                        // 按子项数量计算总高度
                        int count = templateList.getAdapter().getCount();
                        listHeight += (item1.getMeasuredHeight() * count);
                        // 子项较多时额外增加高度
                        if (count >= 50 && count < 100) {
                            listHeight += (item1.getMeasuredHeight() / 2);
                        } else if (count >= 100) {
                            listHeight += item1.getMeasuredHeight();
                        }
                    }
                }
            }
        }

        public void toggleExpanded() {
            // Each click animates toward the opposite end. Animations always start from 0 or
            // listHeight, not from the current height, so an interrupted animation restarts from
            // an end.
            expanded = !expanded;
            // clearAnimation stops only the view animations. A running height ValueAnimator is
            // cancelled separately.
            templateList.clearAnimation();
            arrowIcon.clearAnimation();
            if (heightAnimator != null) {
                heightAnimator.cancel();
            }

            if (expanded) {
                // 箭头向下
                RotateAnimation rotate = new RotateAnimation(0, 90,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(200);
                rotate.setFillAfter(true);
                arrowIcon.startAnimation(rotate);
                expandAnimated(templateList, listHeight);
            } else {
                // 箭头向右
                RotateAnimation rotate = new RotateAnimation(90, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(200);
                rotate.setFillAfter(true);
                arrowIcon.startAnimation(rotate);
                collapseAnimated(templateList, listHeight);
            }
        }

        /**
         * Makes the view visible first, then grows its layout height from 0 to the target over 500
         * ms. The layout params are reapplied on each frame so that the new height is laid out.
         * The animator is kept in heightAnimator so that a later toggle, collapse or rebind can
         * cancel it.
         */
        public void expandAnimated(final View view, int heigth) {
            view.setVisibility(View.VISIBLE);
            final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, heigth);
            heightAnimator = valueAnimator;
            valueAnimator.setDuration(500);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int currentHeight = (int) animator.getAnimatedValue();
                    view.getLayoutParams().height = currentHeight;
                    view.setLayoutParams(view.getLayoutParams());
                }

            });
            valueAnimator.start();
        }

        /**
         * Shrinks over 300 ms and sets GONE only on the frame that reaches 0. If the animator is
         * cancelled earlier, the view stays visible at the partial height.
         */
        public void collapseAnimated(final View view, int heigth) {
            final ValueAnimator valueAnimator = ValueAnimator.ofInt(
                    heigth, 0);
            heightAnimator = valueAnimator;
            valueAnimator.setDuration(300);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int currentHeight = (int) animator.getAnimatedValue();
                    if (currentHeight == 0) {
                        view.setVisibility(View.GONE);
                    }
                    view.getLayoutParams().height = currentHeight;
                    view.setLayoutParams(view.getLayoutParams());
                }
            });
            valueAnimator.start();
        }

        // 手动收起
        public void collapse() {
            // Does nothing unless expanded, so it can be called on the previous selection whatever
            // its state.
            if (expanded) {
                expanded = false;
                templateList.clearAnimation();
                if (heightAnimator != null) {
                    heightAnimator.cancel();
                }
                arrowIcon.clearAnimation();

                // 箭头直接收起
                RotateAnimation rotate = new RotateAnimation(90, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(200);
                rotate.setFillAfter(true);
                arrowIcon.startAnimation(rotate);

                collapseAnimated(templateList, listHeight);
            }
        }
    }
}
