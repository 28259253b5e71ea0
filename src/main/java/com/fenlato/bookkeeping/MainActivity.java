/*
 * Hosts the four main tabs in one container, plus a floating button that opens QuickAddActivity.
 * On a fresh start onCreate creates and adds all four fragments; after recreation it looks them up
 * by tag. In both cases it records the visible one in activeFragment. The navigation listener maps
 * each menu id to a fragment, and switchFragment swaps their visibility while keeping
 * activeFragment in step, so the next switch hides the right one.
 */
package com.fenlato.bookkeeping;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * 应用主入口：四 Tab 底部导航 + 中心「快速记账」FAB。
 *
 * <p>采用单 Fragment 容器 + show/hide 切换的做法，避免每次切 Tab 都 replace 导致重建，
 * 状态得以保留。首次进入时创建并 add 四个 Fragment 后只显示首页，
 * 其余 hide，切换时 hide 当前、show 目标即可。
 */
public class MainActivity extends BaseActivity {

    private BottomNavigationView navView;
    private FloatingActionButton fabQuickAdd;
    // 四个 Fragment 实例，按名称引用便于切换
    private Fragment homeFragment;
    private Fragment statsFragment;
    private Fragment assetsFragment;
    private Fragment profileFragment;
    // 当前正在显示的 Fragment，切换时用于 hide
    private Fragment activeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navView = findViewById(R.id.nav_view);
        fabQuickAdd = findViewById(R.id.fab_quick_add);

        // 首次创建：添加四个 Fragment，仅显示首页
        if (savedInstanceState == null) {
            // Nothing is in the FragmentManager yet on a fresh start. On recreation the framework
            // restores the added fragments itself, so creating new ones there would add a second
            // set.
            homeFragment = new HomeFragment();
            statsFragment = new StatsFragment();
            assetsFragment = new AssetsFragment();
            profileFragment = new ProfileFragment();

            // All four are added in one transaction with the non-home ones hidden, so only home is
            // visible at startup. The tags are what the restore branch looks up.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.nav_host_fragment, homeFragment, "home")
                    .add(R.id.nav_host_fragment, statsFragment, "stats")
                    .add(R.id.nav_host_fragment, assetsFragment, "assets")
                    .add(R.id.nav_host_fragment, profileFragment, "profile")
                    .hide(statsFragment)
                    .hide(assetsFragment)
                    .hide(profileFragment)
                    .commit();
            
            // Set right away rather than after the commit runs, because switchFragment only needs
            // the reference.
            activeFragment = homeFragment;
        } else {
            // 重建时按 tag 取回 Fragment，以未隐藏的那个作为当前页
            homeFragment = getSupportFragmentManager().findFragmentByTag("home");
            statsFragment = getSupportFragmentManager().findFragmentByTag("stats");
            assetsFragment = getSupportFragmentManager().findFragmentByTag("assets");
            profileFragment = getSupportFragmentManager().findFragmentByTag("profile");

            // The first fragment in tab order that is not hidden becomes active; if none is found
            // visible, home is the fallback.
            if (homeFragment != null && !homeFragment.isHidden()) activeFragment = homeFragment;
            else if (statsFragment != null && !statsFragment.isHidden()) activeFragment = statsFragment;
            else if (assetsFragment != null && !assetsFragment.isHidden()) activeFragment = assetsFragment;
            else if (profileFragment != null && !profileFragment.isHidden()) activeFragment = profileFragment;
            else activeFragment = homeFragment;
        }

        // 禁用中间的占位菜单项
        MenuItem placeholder = navView.getMenu().findItem(R.id.navigation_placeholder);
        // A disabled item cannot be selected, and its id is not handled by the listener either,
        // which returns false for it.
        placeholder.setEnabled(false);

        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int itemId = item.getItemId();
                // Returning true marks the tapped item as selected; returning false leaves the
                // selection unchanged.
                if (itemId == R.id.navigation_home) {
                    switchFragment(homeFragment);
                    return true;
                } else if (itemId == R.id.navigation_stats) {
                    switchFragment(statsFragment);
                    return true;
                } else if (itemId == R.id.navigation_assets) {
                    switchFragment(assetsFragment);
                    return true;
                } else if (itemId == R.id.navigation_profile) {
                    switchFragment(profileFragment);
                    return true;
                }
                return false;
            }
        });

        fabQuickAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, QuickAddActivity.class);
                startActivity(intent);
                // Passing 0 for both animations opens QuickAddActivity with no transition
                // animation.
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * 切换 Fragment：隐藏当前显示的，显示目标，并更新 activeFragment。
     *
     * @param targetFragment 要显示的 Fragment 实例
     */
    private void switchFragment(Fragment targetFragment) {
        // Tapping the tab already shown would hide and show the same fragment, so the method
        // returns early.
        if (activeFragment == targetFragment) return;
        getSupportFragmentManager().beginTransaction()
                .hide(activeFragment)
                .show(targetFragment)
                .commit();
        activeFragment = targetFragment;
    }
}
