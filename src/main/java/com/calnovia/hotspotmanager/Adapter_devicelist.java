/*
 * Binds four parallel lists of client IP, name, MAC and station value to rows of a device list,
 * one row per index. getView inflates a row only when no recycled view is given and looks up its
 * text and card views. It shows the card only when the station value at that index equals "0x2",
 * ignoring case. Rows with any other value stay in the list but are hidden with GONE.
 */
package com.calnovia.hotspotmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Adapter_devicelist extends BaseAdapter {
	private Activity activity;  
	ViewHolder holder;
    public class ViewHolder {  
  
    	TextView name,ip,mac;
    	CardView card_list;
    } 
    private static LayoutInflater inflater=null;
   
    ArrayList<String> ip = new ArrayList<String>();
    ArrayList<String> name = new ArrayList<String>();
    ArrayList<String> mac = new ArrayList<String>();
    ArrayList<String> reach = new ArrayList<String>();
    /**
     * The four lists are kept by reference and read with the same index, so name, mac and reach
     * must each be at least as long as ip.
     */
    public Adapter_devicelist(DeviceListActivity deviceListActivity, ArrayList<String> ip, ArrayList<String> name, ArrayList<String> mac, ArrayList<String> reach) {
           this.ip = ip;
           this.name = name;	
           this.mac = mac;
           this.reach = reach;
          activity = deviceListActivity;
          inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The row count comes from ip alone, and getView indexes name, mac and reach up to this size.
     */
    public int getCount() {
          return ip.size();
    }
    public Object getItem(int position) {
         return position;
    }

    public long getItemId(int position) {
          return position;
    }

    @SuppressLint("DefaultLocale")
	public View getView(final int position, View convertView, ViewGroup parent) {

          View vi=convertView;
          if(convertView==null)
          vi = inflater.inflate(R.layout.list_item_devicelist, null);
          holder = new ViewHolder();
         
          holder.name = (TextView)vi.findViewById(R.id.txt_name);
          holder.ip = (TextView)vi.findViewById(R.id.txt_ip);
          holder.mac = (TextView)vi.findViewById(R.id.txt_mac);
          holder.card_list = (CardView)vi.findViewById(R.id.card_list);

         

        String stationmode = reach.get(position);
      	if(stationmode.equalsIgnoreCase("0x2")){
             holder.card_list.setVisibility(View.VISIBLE);
          holder.ip.setText("IP : "+ip.get(position));
          // A name of "usr" in any case is replaced by a one-based label, so index 2 shows "Name :
          // User 3".
          if(name.get(position).equalsIgnoreCase("usr"))
          holder.name.setText("Name : User "+(position+1));
          else
      	holder.name.setText("Name : "+name.get(position));
          holder.mac.setText("MAC : "+mac.get(position));
          }else
          {
        	 holder.card_list.setVisibility(View.GONE);
          }
          
         
         
         return vi;
    
    }
}
