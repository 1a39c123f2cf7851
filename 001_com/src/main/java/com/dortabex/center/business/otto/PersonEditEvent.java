/*
 * Event carrying an int type and two TextView references, all replaceable through setters. It
 * holds live views rather than copies of their text, so subscribers act on the widgets themselves,
 * and keeping the event referenced also keeps those views referenced.
 */
package com.dortabex.center.business.otto;

import android.widget.TextView;

public class PersonEditEvent extends BaseEvent {
    private int type;
    private TextView edit;
    private TextView edit1;

    public PersonEditEvent(int type, TextView edit, TextView edit1) {
        this.type = type;
        this.edit = edit;
        this.edit1 = edit1;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TextView getEdit() {
        return edit;
    }

    public void setEdit(TextView edit) {
        this.edit = edit;
    }

    public TextView getEdit1() {
        return edit1;
    }

    public void setEdit1(TextView edit1) {
        this.edit1 = edit1;
    }
}
