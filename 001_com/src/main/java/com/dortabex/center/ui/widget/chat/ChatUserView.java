package com.dortabex.center.ui.widget.chat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.RobotBean;
import com.dortabex.center.bean.RobotInfo;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.utils.TimeUtils;

import java.util.List;

/**
 * The user's own message in the service chat: the time row (as ChatRobotView shows it) and the
 * text the user sent.
 */
public class ChatUserView extends RelativeLayout {
    private TextView timeText;
    private TextView contentText;

    public ChatUserView(Activity activity) {
        super(activity);
        LayoutInflater.from(getContext()).inflate(R.layout.chat_user_view, this);
        timeText = (TextView) ViewFinder.findView(this, R.id.tv_time);
        contentText = (TextView) ViewFinder.findView(this, R.id.tv_content);
    }

    public void setData(RobotInfo info) {
        timeText.setText(TimeUtils.formatTime(info.getTime(), "yyyy-MM-dd HH:mm"));
        timeText.setVisibility(info.getShowTime() == 1 ? View.VISIBLE : View.GONE);
        StringBuilder text = new StringBuilder();
        List<RobotBean.TextDes> desList = info.getRobotBean().getDes();
        if (desList != null) {
            for (RobotBean.TextDes des : desList) {
                text.append(des.getDes());
            }
        }
        contentText.setText(text);
    }
}
