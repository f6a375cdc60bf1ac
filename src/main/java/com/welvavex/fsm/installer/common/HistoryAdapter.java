package com.welvavex.fsm.installer.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvavex.fsm.installereu.R;

import java.util.ArrayList;

public class HistoryAdapter extends ArrayAdapter<HistoryPairings> {

    public HistoryAdapter(Context context, ArrayList<HistoryPairings> history) {
        super(context, 0, history);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        HistoryPairings history = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.history_listview, parent, false);
        }

        // Lookup view for data population
        TextView installDate = (TextView) convertView.findViewById(R.id.install_date);
        TextView vehicleName = (TextView) convertView.findViewById(R.id.vehicle_name);
        TextView sensorId = (TextView) convertView.findViewById(R.id.sensor_id);

        // Populate the data into the template view using the data object
        installDate.setText(history.installDate);
        vehicleName.setText(history.vehicleName);
        sensorId.setText(history.sensorId);

        // Return the completed view to render on screen
        return convertView;
    }


}
