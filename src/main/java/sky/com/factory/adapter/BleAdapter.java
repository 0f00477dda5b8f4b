/*
 * Shows Bluetooth devices in a RecyclerView, one row per device with its name, its address and a
 * connected/disconnected label read from the Ble_Manager singleton. Each row view carries its
 * position as a tag, and the adapter itself is the click listener for every row, forwarding a
 * click with that position to an optional OnItemClickListener. The adapter keeps the caller's list
 * reference. reloadData swaps in another list and redraws every row.
 */
package sky.com.factory.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sky.com.factory.R;
import sky.com.factory.socket.Ble_Manager;

public class BleAdapter extends RecyclerView.Adapter<BleAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private List<BluetoothDevice> devices;
    private List<BluetoothDevice> choices = new ArrayList<>();

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // The cast relies on the Integer position that onBindViewHolder stored as the tag.
            onItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;

    public BleAdapter(Context context, List<BluetoothDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    /**
     * Every row is rebound, which also refreshes the connection labels. A null list shows zero
     * rows through getItemCount.
     */
    public void reloadData(List<BluetoothDevice> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    /**
     * Turns a clicked position back into its device. The position must be within the current list.
     */
    public BluetoothDevice getPos(int position) {
        return devices.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ble,viewGroup,false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        // One shared listener plus the position tag lets onClick find the row without creating a
        // listener object per row.
        holder.itemView.setTag(i);
        holder.itemView.setOnClickListener(this);
        BluetoothDevice info = devices.get(i);
        holder.bleNameTV.setText(info.getName());
        holder.macTV.setText(info.getAddress());
        // The status is read only at bind time, so a later connect or disconnect appears only
        // after the row is bound again.
        boolean status = Ble_Manager.getInstance(context).isConnected(info.getAddress());
        holder.statusTV.setText(status ? "Connected" : "Disconnect");
        holder.statusTV.setTextColor(status ? Color.GREEN : Color.RED);
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView bleNameTV;
        TextView macTV;
        TextView statusTV;

        public ViewHolder(View itemView) {
            super(itemView);
            bleNameTV = itemView.findViewById(R.id.bleNameTV);
            macTV = itemView.findViewById(R.id.macTV);
            statusTV = itemView.findViewById(R.id.statusTV);
        }
    }
}
