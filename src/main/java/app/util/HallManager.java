/*
 * Keeps the hall list as a JSON string in the private "hall" SharedPreferences under the key
 * base64_hall and mirrors it in the static cachedHalls. Every read through getHalls or
 * getCompanyName reloads from preferences first, so a cleared store also clears the cache.
 * fetchHalls requests the list from the API asynchronously and saveHalls stores a successful
 * result. A null value passed to saveHalls wipes the store.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.core.AppContext;

import com.alveza.datasdk.model.HallModel;
import com.alveza.datasdk.model.HallsModel;
import com.alveza.datasdk.rxutils.CallbackListener;
import com.alveza.datasdk.rxutils.InterfaceBase;
import com.alveza.datasdk.rxutils.RxCallback;
import com.alveza.datasdk.rxutils.RxHelper;

import java.util.ArrayList;
import java.util.List;

public class HallManager {

    public static HallsModel cachedHalls;

    public static String getHallName(Integer hallId) {
        HallsModel hallsModel = getHalls();
        String hallname = "";
        if (hallsModel == null) {
            return hallname;
        }
        if (hallsModel.getHall() != null && hallsModel.getHall().size() > 0) {
            ArrayList<HallModel> listModels = hallsModel.getHall();
            // There is no break, so when several halls share the id the last one's name wins; no
            // match gives an empty string.
            for (int j = 0; j < listModels.size(); j++) {
                HallModel hallModel = listModels.get(j);
                if (hallId == hallModel.getId()) {
                    hallname = listModels.get(j).getName();
                }
            }
        }
        return hallname;
    }

    public static String getCompanyName() {
        loadFromPrefs();

        if (cachedHalls != null && cachedHalls.getCompany() != null) {
            return cachedHalls.getCompany().getName();
        }

        // Fallback name used when no stored halls or company are available.
        return "示例宾馆";
    }

    public static HallsModel getHalls() {

        loadFromPrefs();

        if (cachedHalls != null) {
            return cachedHalls;
        }

        return null;
    }

    public static void loadFromPrefs() {
        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences("hall", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("base64_hall", "");
        // An empty store clears the cache, while JSON that HallsModel.fromJson turns into null
        // leaves the previous cache untouched.
        if (TextUtils.isEmpty(json)) {
            cachedHalls = null;
            return;
        }

        HallsModel hallsModel = HallsModel.fromJson(json);
        if (hallsModel == null) {
            return;
        }

        cachedHalls = hallsModel;
    }

    public static String getHallName(Integer hallId, List<HallModel> listModels) {
        String hallname = "";
        // A null or empty list falls back to the stored halls.
        if (listModels == null || listModels.size() == 0) {
            HallsModel hallsModel = getHalls();
            if (hallsModel != null) {
                listModels = hallsModel.getHall();
            }
        }

        if (listModels != null && listModels.size() > 0) {

            for (int j = 0; j < listModels.size(); j++) {
                HallModel hallModel = listModels.get(j);
                if (hallId == hallModel.getId()) {
                    hallname = listModels.get(j).getName();
                }
            }
        }
        return hallname;
    }

    public static void saveHalls(HallsModel halls) {

        Logger.debug("saveHall");

        if (halls == null) {
            clearHalls();
            return;
        }

        try {
            SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences("hall", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String json = HallsModel.toJsonString(halls);
            editor.putString("base64_hall", json);
            // apply writes asynchronously, and any exception while serializing or saving is only
            // logged.
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void clearHalls() {

        Logger.info("clearhall");

        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences("hall", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear removes every key in the "hall" preferences, not just base64_hall.
        editor.clear();
        editor.apply();
    }

    public static void fetchHalls(final InterfaceBase base) {
        RxHelper.getInstance().enqueue(base, RxHelper.apiService().getHalls(), new RxCallback<HallsModel>() {
            @Override
            public void onSuccess(HallsModel model, CallbackListener.EntityBody body) {
                // A null model is ignored and failures are dropped, so the previously stored halls
                // stay in place.
                if (model != null) {
                    saveHalls(model);
                }
            }

            @Override
            public void onFailure(String msg, int statusCode) {
            }
        });
    }

}
