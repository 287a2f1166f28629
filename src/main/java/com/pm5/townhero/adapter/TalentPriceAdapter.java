/*
 * Edits a list of TalentInputPrice entries in a ListView. Each row holds four EditTexts for name,
 * payment, content and work, plus a delete button. Text watchers are attached only when a row is
 * inflated. On every getView, each EditText's tag is pointed at the item the row now shows, and
 * the watcher writes the field's whole text into that tagged item. The list entries therefore hold
 * the user's input, and the delete button passes its position through its tag to a listener set
 * from outside.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.internal.TalentInputPrice;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

public class TalentPriceAdapter extends BaseAdapter {

    private String tag = this.getClass().getSimpleName();

    private LayoutInflater inflater;
    private Context context;
    /**
     * Holder of the row getView is working on; replaced on every call.
     */
    private PriceViewHolder holder;
    private View.OnClickListener clickListener;
    private ArrayList<TalentInputPrice> prices;

    public TalentPriceAdapter(Context context, ArrayList<TalentInputPrice> prices) {
        this.context = context;
        this.prices = prices;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return prices.size();
    }

    @Override
    public Object getItem(int position) {
        return prices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        if(view == null){
            view = inflater.inflate(R.layout.adapter_talent_add_price, viewGroup, false);
            holder = new PriceViewHolder();
            holder.deleteButton = (ImageView)view.findViewById(R.id.adapter_talent_add_price_btn);
            holder.nameEdit = (EditText)view.findViewById(R.id.adapter_talent_add_price_name_edit);
            holder.paymentEdit = (EditText)view.findViewById(R.id.adapter_talent_add_price_payment_edit);
            holder.contentEdit = (EditText)view.findViewById(R.id.adapter_talent_add_price_content_edit);
            holder.workEdit = (EditText)view.findViewById(R.id.adapter_talent_add_price_work_edit);
            // One watcher per field for the row's life; each writes to the item its edit is tagged with.
            holder.nameEdit.addTextChangedListener(new PriceTextWatcher(holder.nameEdit));
            holder.paymentEdit.addTextChangedListener(new PriceTextWatcher(holder.paymentEdit));
            holder.contentEdit.addTextChangedListener(new PriceTextWatcher(holder.contentEdit));
            holder.workEdit.addTextChangedListener(new PriceTextWatcher(holder.workEdit));
            view.setTag(holder);
        } else {
            holder = (PriceViewHolder)view.getTag();
        }

        TalentInputPrice item = prices.get(position);
        Logger.logInfo(tag, 0, "position : "+position);

        holder.deleteButton.setOnClickListener(clickListener);
        // The position at this bind, which the delete listener reads back to know which entry to
        // act on.
        holder.deleteButton.setTag(position);

        // The tags must move to the new item before the setText calls below. Otherwise a recycled
        // row's watchers would write this item's text into the item the row showed earlier.
        holder.nameEdit.setTag(item);
        holder.paymentEdit.setTag(item);
        holder.contentEdit.setTag(item);
        holder.workEdit.setTag(item);

        // Fills the fields from the item. The row's watchers see these changes too and write the
        // same values back.
        holder.nameEdit.setText(item.name);
        holder.paymentEdit.setText(item.payment);
        holder.contentEdit.setText(item.content);
        holder.workEdit.setText(item.work);

        return view;
    }

    private class PriceViewHolder{
        ImageView deleteButton;
        EditText nameEdit;
        EditText paymentEdit;
        EditText contentEdit;
        EditText workEdit;
    }
    public void setClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * Keeps its EditText so that afterTextChanged can read both the field id and the item in the
     * tag.
     */
    private class PriceTextWatcher implements TextWatcher{

        private EditText editText;

        public PriceTextWatcher(EditText editText){
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The EditText id picks which item field to set, and the whole current text is stored,
            // not just the change. An EditText with any other id changes nothing.
            switch (editText.getId()) {
                case R.id.adapter_talent_add_price_name_edit:
                    ((TalentInputPrice)editText.getTag()).name = s.toString();
                    break;
                case R.id.adapter_talent_add_price_payment_edit:
                    ((TalentInputPrice)editText.getTag()).payment = s.toString();
                    break;
                case R.id.adapter_talent_add_price_content_edit:
                    ((TalentInputPrice)editText.getTag()).content = s.toString();
                    break;
                case R.id.adapter_talent_add_price_work_edit:
                    ((TalentInputPrice)editText.getTag()).work = s.toString();
                    break;
            }
        }
    }
}
