/*
 * Binds each FakuanBean in a list to one row built from the given layout, filling thirteen
 * TextViews with its fields. getView reuses recycled rows through a holder stored in the view's
 * tag, so lookups by id happen once per inflated row.
 */
package com.example.user.tms1.cas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.user.tms1.R;
import com.example.user.tms1.bean.FakuanBean;

import java.util.List;

public class FakuanAdapter extends ArrayAdapter<FakuanBean> {
    /**
     * Layout id passed to the constructor and inflated for every new row.
     */
    private int resourceid;
    public FakuanAdapter(Context context, int resource, List<FakuanBean> objects) {
        super(context, resource, objects);
        resourceid =resource;
    }

    /**
     * Holds the row's TextViews so a recycled row skips findViewById; it is stored with setTag on
     * the row view.
     */
    class ViewHodler{
        TextView diaodudanhao,diaodushijian,banchehao,zhusiji,qishidi,mudidi,fakuandidian,
                yuanyin,zhuangtai,tibaoshijian,shenpiren,shenpishijian,baoxiaojine;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FakuanBean fakuanBean = getItem(position);
        View view ;
        ViewHodler viewHodler;
        // A null convertView means a new row: it is inflated against parent without being
        // attached, so ListView adds it with the parent's layout params, and every TextView is
        // looked up once. Otherwise the holder is taken from the tag, which works because every
        // row made here has one set.
        if (convertView==null){
            view = LayoutInflater.from(getContext()).inflate(resourceid,parent,false);
            viewHodler = new ViewHodler();
            viewHodler.diaodudanhao = (TextView)view.findViewById(R.id.txtfkdiaodundan);
            viewHodler.diaodushijian = (TextView)view.findViewById(R.id.txtfkdiaoduriqi);
            viewHodler.banchehao = (TextView)view.findViewById(R.id.txtfkbanche);
            viewHodler.zhusiji = (TextView)view.findViewById(R.id.txtfkzhusiji);
            viewHodler.qishidi = (TextView)view.findViewById(R.id.txtfkqishidi);
            viewHodler.mudidi = (TextView)view.findViewById(R.id.txtfkmudidi);
            viewHodler.fakuandidian = (TextView)view.findViewById(R.id.txtfkdidian);
            viewHodler.yuanyin = (TextView)view.findViewById(R.id.txtfkyuanyin);
            viewHodler.zhuangtai = (TextView)view.findViewById(R.id.txtfkzhuangtai);
            viewHodler.tibaoshijian = (TextView)view.findViewById(R.id.txtfktibaoshijian);
            viewHodler.shenpiren = (TextView)view.findViewById(R.id.txtfkshenpiren);
            viewHodler.shenpishijian = (TextView)view.findViewById(R.id.txtfkshenpishijan);
            viewHodler.baoxiaojine = (TextView)view.findViewById(R.id.txtfkbaoxiaojine);
            view.setTag(viewHodler);
        }else {
            view = convertView;
            viewHodler = (FakuanAdapter.ViewHodler) view.getTag();
        }

        // Every field is set on each call, because a recycled row still shows the text of the bean
        // it last displayed.
        viewHodler.diaodudanhao.setText(fakuanBean.getScheduleno());
        viewHodler.diaodushijian.setText(fakuanBean.getDispatchtime());
        viewHodler.banchehao.setText(fakuanBean.getTrucknum());
        viewHodler.zhusiji.setText(fakuanBean.getPrimaryDriver());
        viewHodler.qishidi.setText(fakuanBean.getStartcity());
        viewHodler.mudidi.setText(fakuanBean.getEndcity());
        viewHodler.fakuandidian.setText(fakuanBean.getAdd());
        viewHodler.yuanyin.setText(fakuanBean.getReason());
        viewHodler.zhuangtai.setText(fakuanBean.getIsApprover_str());
        viewHodler.tibaoshijian.setText(fakuanBean.getCreatetime());
        viewHodler.shenpiren.setText(fakuanBean.getApprover());
        viewHodler.shenpishijian.setText(fakuanBean.getApprovetime());
        viewHodler.baoxiaojine.setText(fakuanBean.getApprovelimit());
        return view;
    }
}
