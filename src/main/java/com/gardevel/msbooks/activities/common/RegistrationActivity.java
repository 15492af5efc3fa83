/*
 * Hosts the registration navigation graph in nav_host_registration and binds a standalone toolbar
 * to it, with a close menu item that finishes the activity.
 */
package com.gardevel.msbooks.activities.common;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.gardevel.msbooks.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Activity hosting the number verification and account registration destinations.
 */
public class RegistrationActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration);

        NavController navController = Navigation.findNavController(this, R.id.nav_host_registration);

        // For using top-lvl destinations
        Set<Integer> topLevelDestinations = new HashSet<>();
        topLevelDestinations.add(R.id.number_verification_dest);
        topLevelDestinations.add(R.id.account_registration_dest);

        AppBarConfiguration appBarConfiguration =
                new AppBarConfiguration.Builder(topLevelDestinations).build();

        Toolbar toolbar = findViewById(R.id.toolbar_registration);
        // The toolbar is never made the action bar, so its menu is inflated on it directly and
        // handled through onMenuItemClick instead of the options-menu callbacks.
        toolbar.inflateMenu(R.menu.menu_registration);
        toolbar.setOnMenuItemClickListener(this);

        // Keeps the toolbar title and navigation icon in sync with the current destination of the
        // graph.
        NavigationUI.setupWithNavController(toolbar, navController, appBarConfiguration);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.close) {
            finish();
            return true;
        }
        // Any item other than close is reported as not handled.
        return false;
    }
}
