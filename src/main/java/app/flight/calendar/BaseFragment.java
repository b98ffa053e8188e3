/*
 * Base fragment that inflates getLayoutId() and binds ButterKnife views in createContentView, then
 * unbinds them in onDestroyView. Once the activity is created, it reads the screen size into
 * screenWidth and screenHeight. A change in the user-visible hint calls onUserVisible, which by
 * default calls loadData. Subscriptions added through addDisposable collect in one container that
 * is created on first use and cleared in onDestroy.
 */
package app.flight.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alveza.datasdk.rxutils.InterfaceBase;

import app.common.ui.CoreFragment;
import app.util.AppLogger;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseFragment extends CoreFragment implements InterfaceBase {

    public Unbinder unbinder;
    public CompositeDisposable disposables;
    public int screenHeight = 0;
    public int screenWidth = 0;

    public Activity activity = null;

    public abstract int getLayoutId();

    @Override
    public View createContentView(LayoutInflater inflater) {
        // Inflating with a null root means the root view gets no layout params from a parent here.
        View view = inflater.inflate(getLayoutId(), null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onAttach, because initScreenSize reads the window through
        // getActivity().
        initScreenSize();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    /**
     * Returns the activity stored by onAttach, and null before the fragment is attached.
     */
    public Activity getHostActivity() {
       return activity;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(unbinder!=null) unbinder.unbind();
    }

    public void initScreenSize(){
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        AppLogger.log("IMG",String.format("photo Suit w=%s h=%s",screenWidth,screenHeight));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The branch follows getUserVisibleHint(), not the isVisibleToUser argument.
        if(getUserVisibleHint()){
            // loadData runs on every call that sets a true hint, so it may run more than once.
            onUserVisible();
        }
        else{
            onUserInvisible();
        }
    }
    /**
     * A subclass that overrides this without calling super will not trigger loadData.
     */
    public void onUserVisible() {
        loadData();
    }

    public void onUserInvisible() {

    }

    public abstract void loadData();

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispose();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void addDisposable(Disposable disposable) {
        if(disposable == null)
        {
            return;
        }
        if(disposables == null)
        {
            // Created only when the first non-null disposable is added. Until then,
            // removeDisposable and dispose do nothing.
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    @Override
    public void removeDisposable(Disposable disposable) {
        if (disposable == null){
            return;
        }
        if(disposables != null)
        {
            disposables.remove(disposable);
        }
    }

    @Override
    public void dispose() {
        // Does nothing when no container exists yet or when size() is not positive. onDestroy()
        // calls this method.
        if(disposables !=null && disposables.size() > 0)
        {
            // clear() disposes every member but leaves the container usable, so later
            // addDisposable calls still work.
            disposables.clear();
        }
    }
}
