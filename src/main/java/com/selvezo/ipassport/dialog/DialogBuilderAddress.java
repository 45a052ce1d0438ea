/*
 * Builds a three-column province, city and area picker dialog on top of DialogBuilder, inflating
 * its layout and wiring the three scroll pickers in init. Choosing a province loads that
 * province's cities from DbUtils into the centre column, which in turn loads the chosen city's
 * areas into the right column; choosing a city reloads only areas. setData supplies the provinces
 * and a prior selection, whose city and area are restored by id as each column reloads, and the
 * getters return what is selected now. Cancel and confirm clicks go to listeners the caller
 * attaches.
 */
package com.selvezo.ipassport.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.json.Area;
import com.selvezo.ipassport.json.City;
import com.selvezo.ipassport.json.Province;
import com.selvezo.ipassport.utils.DbUtils;
import com.selvezo.ipassport.utils.picker.ScrollPickerView;
import com.selvezo.ipassport.utils.picker.StringScrollPicker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DialogBuilderAddress extends DialogBuilder {
    /**
     * Names shown in the centre column; centerDataMap holds the City at the same position, and the
     * right-column pair mirrors this for areas.
     */
    private List<CharSequence> centerData;
    private LinkedHashMap<Integer, City> centerDataMap;
    private Area currentArea;
    private City currentCity;
    private Province currentProvince;
    /**
     * Display labels for the left column; the left listener indexes provinces by the same
     * position, so both lists must line up.
     */
    private List<CharSequence> leftData;
    private List<Province> provinces;
    private List<CharSequence> rightData;
    private LinkedHashMap<Integer, Area> rightDataMap;
    private StringScrollPicker scrollPickerCenter;
    private StringScrollPicker scrollPickerLeft;
    private StringScrollPicker scrollPickerRight;
    private TextView titleCenter;
    private TextView titleLeft;
    private TextView titleRight;

    public DialogBuilderAddress(Activity activity, int theme) {
        super(activity, theme);
        init(activity);
    }

    private void init(Activity activity) {
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.item_address_spinner, null, false);
        this.scrollPickerLeft = this.rootView.findViewById(R.id.scrollPicker_left);
        this.scrollPickerCenter = this.rootView.findViewById(R.id.scrollPicker_center);
        this.scrollPickerRight = this.rootView.findViewById(R.id.scrollPicker_right);
        this.titleLeft = this.rootView.findViewById(R.id.title_left);
        this.titleCenter = this.rootView.findViewById(R.id.title_center);
        this.titleRight = this.rootView.findViewById(R.id.title_right);
        // Out-of-range or missing data resets the column title to its placeholder and leaves
        // currentProvince as it was; otherwise the province becomes current and its cities are
        // loaded.
        this.scrollPickerLeft.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            public void onSelected(ScrollPickerView scrollPickerView, int position) {
                if (DialogBuilderAddress.this.provinces == null || DialogBuilderAddress.this.provinces.size() <= position || position < 0) {
                    DialogBuilderAddress.this.titleLeft.setText("省");
                    return;
                }
                DialogBuilderAddress.this.titleLeft.setText(DialogBuilderAddress.this.provinces.get(position).getName());
                DialogBuilderAddress.this.currentProvince = DialogBuilderAddress.this.provinces.get(position);
                DialogBuilderAddress.this.findCityByProvince(DialogBuilderAddress.this.currentProvince.getId());
            }
        });
        this.scrollPickerCenter.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            public void onSelected(ScrollPickerView scrollPickerView, int position) {
                if (DialogBuilderAddress.this.centerData == null || DialogBuilderAddress.this.centerData.size() <= position || position < 0) {
                    DialogBuilderAddress.this.titleCenter.setText("市");
                    return;
                }
                DialogBuilderAddress.this.titleCenter.setText(DialogBuilderAddress.this.centerData.get(position));
                // Position is bounded by centerData, which is filled in step with centerDataMap,
                // so the lookup finds a city.
                DialogBuilderAddress.this.currentCity = DialogBuilderAddress.this.centerDataMap.get(position);
                DialogBuilderAddress.this.findAreaByCity(DialogBuilderAddress.this.currentCity.getId());
            }
        });
        this.scrollPickerRight.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            public void onSelected(ScrollPickerView scrollPickerView, int position) {
                // Unlike the other two columns, selecting an area loads nothing further; it only
                // updates currentArea and the right title.
                if (DialogBuilderAddress.this.rightData == null || DialogBuilderAddress.this.rightData.size() <= position || position < 0) {
                    DialogBuilderAddress.this.titleRight.setText("区");
                    return;
                }
                DialogBuilderAddress.this.currentArea = DialogBuilderAddress.this.rightDataMap.get(position);
                DialogBuilderAddress.this.titleRight.setText(DialogBuilderAddress.this.currentArea.getName());
            }
        });
    }

    /**
     * Replaces the centre column with the cities of province id, trying to keep the current city
     * selected by matching its id. A null result from DbUtils changes nothing; otherwise the lists
     * are cleared and reused rather than replaced.
     */
    private void findCityByProvince(int id) {
        List<City> cities = DbUtils.getCity(App.getCtx(), id);
        if (cities != null) {
            if (this.centerData != null) {
                this.centerData.clear();
            } else {
                this.centerData = new ArrayList<>();
            }
            if (this.centerDataMap != null) {
                this.centerDataMap.clear();
            } else {
                this.centerDataMap = new LinkedHashMap<>();
            }
            // matchedIndex ends as the index of the city whose id matches the previous currentCity,
            // or -1 if none matches.
            int matchedIndex = -1;
            for (int i = 0; i < cities.size(); i++) {
                this.centerData.add(cities.get(i).getName());
                this.centerDataMap.put(i, cities.get(i));
                if (this.currentCity != null && this.currentCity.getId() == cities.get(i).getId()) {
                    this.currentCity = cities.get(i);
                    matchedIndex = i;
                }
            }
            this.scrollPickerCenter.setData(this.centerData);
            // With no match the middle entry is chosen: 5 cities give index 2, 4 give index 2, and
            // an empty list gives 0.
            if (matchedIndex == -1) {
                matchedIndex = cities.size() / 2;
            }
            this.scrollPickerCenter.setSelectedPosition(matchedIndex);
            // An empty list leaves currentCity null, and the title and area column as they were.
            this.currentCity = cities.size() > 0 ? cities.get(matchedIndex) : null;
            if (this.currentCity != null) {
                this.titleCenter.setText(this.currentCity.getName());
                // Cascades so the right column shows areas of the city just chosen.
                findAreaByCity(this.currentCity.getId());
            }
        }
    }

    /**
     * Same scheme as findCityByProvince for the right column: a prior area matched by id stays
     * selected, otherwise the middle area is chosen, e.g. index 3 of 7.
     */
    private void findAreaByCity(int id) {
        List<Area> areas = DbUtils.getArea(App.getCtx(), id);
        if (areas != null) {
            if (this.rightData != null) {
                this.rightData.clear();
            } else {
                this.rightData = new ArrayList<>();
            }
            if (this.rightDataMap != null) {
                this.rightDataMap.clear();
            } else {
                this.rightDataMap = new LinkedHashMap<>();
            }
            int matchedIndex = -1;
            for (int i = 0; i < areas.size(); i++) {
                this.rightData.add(areas.get(i).getName());
                this.rightDataMap.put(i, areas.get(i));
                if (this.currentArea != null && this.currentArea.getId() == areas.get(i).getId()) {
                    this.currentArea = areas.get(i);
                    matchedIndex = i;
                }
            }
            this.scrollPickerRight.setData(this.rightData);
            this.currentArea = areas.size() > 0 ? areas.get(matchedIndex != -1 ? matchedIndex : areas.size() / 2) : null;
            // For an empty list the position passed is -1 and currentArea is null, so the right
            // title keeps its old text.
            this.scrollPickerRight.setSelectedPosition((matchedIndex != -1 || areas.size() <= 0) ? matchedIndex : areas.size() / 2);
            if (this.currentArea != null) {
                this.titleRight.setText(this.currentArea.getName());
            }
        }
    }

    /**
     * Stores the prior selection before any reload, because findCityByProvince and findAreaByCity
     * read currentCity and currentArea to restore them by id. The left column is filled from
     * leftData, while provinces is used for matching.
     */
    public DialogBuilderAddress setData(List<Province> provinces, List<CharSequence> leftData, Province currentProvince, City currentCity, Area currentArea) {
        this.provinces = provinces;
        this.leftData = leftData;
        this.currentProvince = currentProvince;
        this.currentCity = currentCity;
        this.currentArea = currentArea;
        int i = 0;
        this.scrollPickerLeft.setData(leftData);
        // Only when provinces, the province and the city are all given is the matching province
        // selected; if no id matches, no position is set. With provinces but no full prior
        // selection, the first province is selected; with no provinces, none is.
        if (provinces == null || currentProvince == null || currentCity == null) {
            if (provinces != null) {
                this.scrollPickerLeft.setSelectedPosition(0);
            }
        } else {
            while (true) {
                if (i >= provinces.size()) {
                    break;
                } else if (provinces.get(i).getId() == currentProvince.getId()) {
                    this.scrollPickerLeft.setSelectedPosition(i);
                    break;
                } else {
                    i++;
                }
            }
        }
        return this;
    }

    /**
     * Getters return the latest selection, which the listeners update as the user scrolls, so read
     * them when confirm is clicked.
     */
    public Province getCurrentProvince() {
        return this.currentProvince;
    }

    public City getCurrentCity() {
        return this.currentCity;
    }

    public Area getCurrentArea() {
        return this.currentArea;
    }

    /**
     * A null listener is ignored, leaving any listener already on the cancel view.
     */
    public DialogBuilderAddress setOnCancelClickListener(View.OnClickListener listener) {
        if (listener != null) {
            this.rootView.findViewById(R.id.cancel).setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Same as the cancel setter, but for the confirm view.
     */
    public DialogBuilderAddress setOnConfirmClickListener(View.OnClickListener listener) {
        if (listener != null) {
            this.rootView.findViewById(R.id.confirm).setOnClickListener(listener);
        }
        return this;
    }
}
