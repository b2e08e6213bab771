/*
 * Shows sign-out fine entries in an Android list, one row for each ListBean. Each row is a single
 * numbered line of text built from that entry's content and money.
 */
package com.example.user.tms1.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.example.user.tms1.R
import com.example.user.tms1.bean.CarSignOutBean

class LogoutMakeAccessAdapter(var context: Context, var list: List<CarSignOutBean.EntityBean.ListBean>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new row is inflated on every call and convertView is never reused. Because the parent
        // is null, the layout params of the XML root are not applied.
        var view = LayoutInflater.from(context).inflate(R.layout.item_sign_out, null)
        var tvFineContent = view.findViewById<TextView>(R.id.tv_fine_content)
        // Numbering starts at one: position 0 with content A and money 50 gives "1.A,罚款50元；".
        tvFineContent.text = (position + 1).toString() + "." + list[position].content + ",罚款" + list[position].money + "元；"
        return view
    }

    override fun getItem(position: Int): Any {
        return list[position];
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return list.size
    }

}
