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

/**
 * Base fragment that binds views with ButterKnife, keeps disposables for InterfaceBase, records
 * the screen size, and calls loadData when shown.
 */
public abstract class BaseFragment extends CoreFragment implements InterfaceBase {

    public Unbinder unbinder;
    public i.a.x.a disposables;
    public int screenHeight = 0;
    public int screenWidth = 0;

    public Activity activity = null;

    public abstract int getLayoutId();

    @Override
    public View createContentView(LayoutInflater inflater) {
        // Inflated with no parent, so the root element's XML layout params are not applied.
        View view = inflater.inflate(getLayoutId(), null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void c(@Nullable Bundle savedInstanceState) {
        super.c(savedInstanceState);
        initScreenSize();
    }

    @Override
    public void a(Activity context) {
        super.a(context);
        this.activity = context;
    }


    public Activity getHostActivity() {
       return activity;
    }
    @Override
    public void R() {
        super.R();
        // unbinder stays null if createContentView never ran.
        if(unbinder!=null) unbinder.unbind();
    }

    public void initScreenSize(){
        DisplayMetrics metrics = new DisplayMetrics();
        // Stores the default display's size in pixels for subclasses.
        c().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        AppLogger.log("IMG",String.format("photo Suit w=%s h=%s",screenWidth,screenHeight));
    }

    @Override
    public void i(boolean isVisibleToUser) {
        super.i(isVisibleToUser);
        // The branch follows B(), not the isVisibleToUser argument.
        if(B()){
            onUserVisible();
        }
        else{
            onUserInvisible();
        }
    }
    /**
     * By default, data is reloaded every time the fragment becomes visible.
     */
    public void onUserVisible() {
        loadData();
    }

    public void onUserInvisible() {

    }

    public abstract void loadData();

    @Override
    public void P() {
        super.P();
        dispose();
    }

    @Override
    public void T() {
        super.T();
    }

    @Override
    public void U() {
        super.U();
    }

    @Override
    public void b(@Nullable Bundle savedInstanceState) {
        super.b(savedInstanceState);
    }

    @Override
    public void a(View v, @Nullable Bundle savedInstanceState) {
        super.a(v, savedInstanceState);
    }

    @Override
    public void addDisposable(i.a.x.b disposable) {
        // Null is ignored. The container is created on the first add.
        if(disposable == null)
        {
            return;
        }
        if(disposables == null)
        {
            disposables = new i.a.x.a();
        }
        disposables.c(disposable);
    }

    @Override
    public void removeDisposable(i.a.x.b disposable) {
        if (disposable == null){
            return;
        }
        // If nothing was ever added, there is no container and nothing happens.
        if(disposables != null)
        {
            disposables.b(disposable);
        }
    }

    @Override
    public void dispose() {
        // Does nothing when no container exists yet or when c() is not positive. P() calls this
        // method.
        if(disposables !=null && disposables.c() > 0)
        {
            disposables.a();
        }
    }
}
