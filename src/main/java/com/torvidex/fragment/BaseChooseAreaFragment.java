/*
 * Provides an abstract, searchable list of area names grouped by initial letter. initViews wires
 * the side bar, the filter box and the list, then calls the subclass's getData. The subclass
 * passes loaded ProvinceBean items to Refresh_view. Refresh_view turns each name into a SortModel
 * tagged with its pinyin initial, sorts the list and hands it to the adapter. Typing in the filter
 * box narrows the full list by substring or pinyin prefix. Subclasses share Province_id,
 * Province_list, adapter and currentCity. onInitData runs initViews only when Province_id is
 * already nonzero; otherwise a subclass must call it.
 */
package com.torvidex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvidex.adaper.SortAdapter;
import com.torvidex.bean.ProvinceBean;
import com.torvidex.bean.SortModel;
import com.torvidex.utils.CharacterParser;
import com.torvidex.utils.PinyinComparator;
import com.torvidex.view.SideBar;
import com.torvidex.zhidaipay.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public abstract class BaseChooseAreaFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.filter_edit)
    private EditText filter_edit;
    @ViewInject(R.id.sidrbar)
    private SideBar sideBar;
    @ViewInject(R.id.dialog)
    private TextView dialog;
    @ViewInject(R.id.country_lvcountry)
    private ListView sortListView;
    protected SortAdapter adapter;
    /**
     * Holds the full sorted list built by Refresh_view. filterData always filters from it, never
     * from a previous filter result.
     */
    private List<SortModel> SourceDateList;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    @ViewInject(R.id.currentCity)
    protected TextView currentCity;
    /**
     * Province_list is created in initViews, so it is null until then. Province_id 0 means no
     * parent area has been set yet.
     */
    List<ProvinceBean> Province_list;
    int Province_id = 0;
    public static final int CITY_POSITION = 1;

    @Override
    protected void onInitData(@Nullable Bundle savedInstanceState) {
        if (Province_id != 0) {
            initViews();
        }

    }

    protected void initViews() {
        SpannableString Spannable_card_num = new SpannableString("请输入关键字");
        filter_edit.setHint(Spannable_card_num);
        // Province_list is created here, which is why subclasses may touch it only after initViews
        // has run.
        Province_list = new ArrayList<>();
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first row in the touched letter's section; -1 means no row has that
                // letter and the list stays put.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });
        sortListView.setOnItemClickListener(this);
        Province_list.clear();
        // Calling this with the empty list creates the adapter, so the setAdapter call below never
        // gets null.
        Refresh_view(Province_list);
        sortListView.setAdapter(adapter);
        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //根据输入框的内容来过滤数据并且更新ListView
                filterData(s.toString());

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Data is requested last, so the adapter and listeners already exist when the subclass
        // delivers results.
        getData();
    }

    // 为ListView填充数据
    private List<SortModel> filledData(String[] date) {
        List<SortModel> mSortList = new ArrayList<SortModel>();
        for (int i = 0; i < date.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date[i]);
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(date[i]);
            // Takes the first pinyin character, upper-cased. For example, a name whose pinyin
            // starts with "b" gets "B", and a name starting with a digit or symbol falls into the
            // "#" group.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;

    }

    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter shows the full list again.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                // An item matches if its name contains the filter, ignoring case, or if its full
                // pinyin starts with the filter. For example, "bei" matches any name whose pinyin
                // begins with "bei".
                if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // The result is sorted again so that rows stay grouped by letter, which
        // getPositionForSection relies on.
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    //刷新地区列表界面
    protected void Refresh_view(List<ProvinceBean> Province_list) {
        String[] ProvinceStr = new String[Province_list.size()];
        for (int i = 0; i < Province_list.size(); i++) {
            ProvinceStr[i] = Province_list.get(i).getName();
        }
        SourceDateList = filledData(ProvinceStr);
        Collections.sort(SourceDateList, pinyinComparator);
        // The adapter is created only once; later calls reuse it and just swap in the new list.
        if (adapter == null) {
            adapter = new SortAdapter(getActivity(), SourceDateList);
        }
        adapter.updateListView(SourceDateList);
        adapter.notifyDataSetChanged();
    }

    protected abstract void getData();

    @Override
    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
