package com.welvavex.fsm.installer.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavex.fsm.installereu.R;

import java.util.ArrayList;

/**
 * The pending installs' rows: a history row (date, vehicle name, sensor id) with its sync status
 * below, highlighted while the row is the list's choice.
 */
public class PendingInstallAdaptor extends HistoryAdapter {

    public PendingInstallAdaptor(Context context, ArrayList<HistoryPairings> pending) {
        super(context, pending);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.pending_install_listview, parent, false);
        }
        convertView = super.getView(position, convertView, parent);
        ((TextView) convertView.findViewById(R.id.sync_status)).setText(getItem(position).getStatus());
        return convertView;
    }
}
