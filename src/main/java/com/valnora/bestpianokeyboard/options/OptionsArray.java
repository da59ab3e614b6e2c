/*
 * Adapter that shows each OptionsItem as a row with a primary and a secondary text line. getView
 * inflates the row layout only when no recycled view is passed in. It caches the row's two
 * TextViews in an OptionsHolder stored as the view's tag, then fills them from the array entry at
 * that position.
 */
package com.valnora.bestpianokeyboard.options;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valnora.bestpianokeyboard.R;

public class OptionsArray extends ArrayAdapter<OptionsItem>{

    int m_nLayoutID;
    Context m_Context;
    OptionsItem[] m_Elements = null;
    
	
	public OptionsArray(Context context, int layoutResourceId, OptionsItem[] items)
	{
        super(context, layoutResourceId, items);
        m_nLayoutID = layoutResourceId;
        m_Context = context;
        m_Elements = items;
    }
    
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        OptionsHolder holder;

        if (convertView == null)
        {
            // The context must be an Activity for this cast to work; Options passes itself.
            LayoutInflater inflater = ((Activity)m_Context).getLayoutInflater();
            convertView = inflater.inflate(m_nLayoutID, parent, false);

            holder = new OptionsHolder();
            holder.primary = convertView.findViewById(R.id.options_item_primary);
            holder.secondary = convertView.findViewById(R.id.options_item_secondary);


            convertView.setTag(holder);
        }
        else
        {
            holder = (OptionsHolder)convertView.getTag();
        }
  

        OptionsItem item = m_Elements[position];
        holder.primary.setText(item.primary);
        holder.secondary.setText(item.secondary);
        
 
        return convertView;
    }

    static class OptionsHolder
    {
        TextView primary;
        TextView secondary;
    }    
    
}
