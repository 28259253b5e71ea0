/*
 * Profile tab with three menu rows. setupMenuItem fills each row, setting its icon and title and,
 * when a target class is given, starting that activity on tap.
 */
package com.fenlato.bookkeeping;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ProfileFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 设置分类与标签
        setupMenuItem(view.findViewById(R.id.menu_category), R.drawable.ic_label, "分类与标签", CategoryManageActivity.class);
        
        // 设置意见反馈
        setupMenuItem(view.findViewById(R.id.menu_feedback), R.drawable.ic_bar_chart, "意见反馈", FeedbackActivity.class);
        
        // 设置关于我们
        setupMenuItem(view.findViewById(R.id.menu_about), R.drawable.ic_security, "关于我们", AboutActivity.class);
    }

    /**
     * menuView must contain views with ids menu_icon and menu_title. A null targetActivity leaves
     * the row without a click listener, though every call above passes one.
     */
    private void setupMenuItem(View menuView, int iconRes, String title, Class<?> targetActivity) {
        ImageView ivIcon = menuView.findViewById(R.id.menu_icon);
        TextView tvTitle = menuView.findViewById(R.id.menu_title);
        
        ivIcon.setImageResource(iconRes);
        tvTitle.setText(title);
        
        if (targetActivity != null) {
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The hosting activity serves as the Intent's context, and the class captured
                    // from the parameter decides which screen opens.
                    Intent intent = new Intent(getActivity(), targetActivity);
                    startActivity(intent);
                }
            });
        }
    }
}
