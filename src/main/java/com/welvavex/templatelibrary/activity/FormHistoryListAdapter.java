/*
 * Lists one template's saved data strings in a RecyclerView and shows each string as the row's
 * text. Tapping row n opens FormGenerator in history mode with the template JSON, position n, and
 * entry n of savedFormsDataList for templateId. So formHistoryDataList and that map entry must
 * hold the same items in the same order.
 */
package com.welvavex.templatelibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvavex.templatelibrary.R;
import com.welvavex.templatelibrary.formcontrols.FormGenerator;
import com.welvavex.templatelibrary.to.TemplateInfo;

import java.util.ArrayList;
import java.util.Map;

public class FormHistoryListAdapter extends RecyclerView.Adapter<FormHistoryListAdapter.HistoryListViewHolder> {
    
    public Map<String, ArrayList<String>> savedFormsDataList;
    public ArrayList<String> formHistoryDataList;
    TemplateInfo templateInfo;
    String templateJson;
    String templateId;
    Activity activity;
    
    /**
     * Swaps both sources together so their indices stay aligned; visible rows change only when
     * they are next bound.
     */
    public void setListDataSource(Map<String, ArrayList<String>> savedFormsDataList,
            ArrayList<String> formHistoryDataList) {
        this.savedFormsDataList = savedFormsDataList;
        this.formHistoryDataList = formHistoryDataList;
    }

    public FormHistoryListAdapter(ArrayList<String> formHistoryDataList,
            Map<String, ArrayList<String>> savedFormsDataList, String templateJson, String templateId, Activity context) {
        this.formHistoryDataList = formHistoryDataList;
        this.savedFormsDataList = savedFormsDataList;
        this.templateJson = templateJson;
        this.activity = context;
        this.templateId = templateId;

    }

    @Override
    public HistoryListViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // Reuses the template list's row layout; the holder expects catalogFileName and a
        // RelativeLayout with id header_layout in it.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.fileattachment_row_layout1, parent, false);
        return new HistoryListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryListViewHolder holder, final int position) {
        // position is captured for the click handler, which opens whichever entry this row was
        // bound to.
        String historyFormData = formHistoryDataList.get(position);
        holder.historyFormName.setText(historyFormData);
        holder.historyHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent historyintent = new Intent(activity, FormGenerator.class);
                historyintent.putExtra("TEMPLATE_JSON", templateJson);
                historyintent.putExtra("isHistory", true);
                historyintent.putExtra("formHistoryListPosition", position);
                // Reads the entry from the map, not from formHistoryDataList; for position 2 this
                // is savedFormsDataList.get(templateId).get(2).
                historyintent.putExtra("templateData",
                        savedFormsDataList.get(templateId).get(position));

                activity.startActivity(historyintent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count comes from formHistoryDataList alone.
        return formHistoryDataList.size();
    }

    public class HistoryListViewHolder extends RecyclerView.ViewHolder {
        TextView historyFormName;
        RelativeLayout historyHeaderLayout;

        public HistoryListViewHolder(View itemView) {
            super(itemView);
            historyFormName = (TextView) itemView
                    .findViewById(R.id.catalogFileName);
            // The cast requires header_layout to be a RelativeLayout in the inflated layout.
            historyHeaderLayout = (RelativeLayout) itemView
                    .findViewById(R.id.header_layout);
        }

    }
}
