/*
 * Shows a list of FAQ entries whose answers expand and collapse. Each row's holder binds the
 * question and answer text for its position. Clicks on the row or on the arrow icon go to one
 * ExpandHelper that the whole adapter shares. The answer view is the part the helper expands.
 */
package com.dortabex.center.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.FAQbean;
import com.dortabex.center.utils.ExpandAnimationUtils.ExpandHelper;
import com.dortabex.center.utils.ExpandAnimationUtils.Expandable;

import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

    /**
     * Implements Expandable so the shared helper can reach this row's answer view through
     * getTargetView.
     */
    public class FaqViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,Expandable {
        public TextView questionView;
        public TextView answerView;
        public ImageView moreView;

        /**
         * The argument is the inflated row root from onCreateViewHolder. It becomes itemView, and
         * the three child views are looked up inside it once.
         */
        public FaqViewHolder(ViewGroup parent) {
            super(parent);
            questionView=(TextView)parent.findViewById(R.id.tv_question);
            answerView=(TextView)parent.findViewById(R.id.tv_answer);
            moreView=(ImageView)parent.findViewById(R.id.iv_more);
            moreView.setOnClickListener(this);
            parent.setOnClickListener(this);
        }

        /**
         * The helper gets the position and arrow view on every bind because holders are reused for
         * other positions. The text is filled only when the list is non-null.
         */
        public void bind(int position){
            itemHelper.applyState(this,position,moreView);
            if(faqs!=null){
                questionView.setText(faqs.get(position).getTitle());
                answerView.setText(faqs.get(position).getContent());
            }

        }

        @Override
        public void onClick(View view) {
            // The row and the arrow both land here, so tapping either toggles the same answer.
            itemHelper.toggle(this,moreView);
        }

        @Override
        public View getTargetView() {
            return answerView;
        }
    }

    /**
     * One helper instance per adapter, shared by every holder this adapter creates.
     */
    ExpandHelper<FaqViewHolder> itemHelper=new ExpandHelper<>();

    private List<FAQbean> faqs;

    public FaqAdapter(List<FAQbean> faqs) {
        this.faqs = faqs;
    }

    @Override
    public FaqAdapter.FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FaqViewHolder((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.faqitem,parent,false));
    }

    @Override
    public void onBindViewHolder(FaqAdapter.FaqViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list.
        return faqs.size();
    }
}
