package com.eltator.jubaofang.controller;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.eltator.jubaofang.model.MainViewModel;
import com.eltator.jubaofang.model.ViewModelFactory;
import com.eltator.jubaofang.pojo.Config;

/**
 * Loads the remote config through the screen's MainViewModel. A config that arrives with data
 * reaches the view's showUpdateView on the main thread; a failed load (null) shows nothing.
 */
public class LoaderImpl implements MainContract.Action {

    private final MainViewModel viewModel;

    public <T extends ViewModelStoreOwner & LifecycleOwner & MainContract.View> LoaderImpl(final T view) {
        viewModel = new ViewModelProvider(view, new ViewModelFactory()).get(MainViewModel.class);
        viewModel.getConfig().observe(view, new Observer<Config>() {
            @Override
            public void onChanged(Config config) {
                if (config != null && config.getData() != null) {
                    view.showUpdateView(config.getData());
                }
            }
        });
    }

    @Override
    public void loadConfig() {
        viewModel.loadConfig();
    }
}
