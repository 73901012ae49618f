/*
 * Shows the distributor menu as a list of three MenuDetails entries (Create, Alter and Quit) drawn
 * by MenuAdapter. A click switches on the entry's nMenuCode: Create opens ActivityDistributor in
 * add mode, Alter opens the distributor selection list, and Quit goes to the main menu. Each of
 * these paths finishes this screen, and back behaves the same as Quit.
 */
package com.mirirel.mvwremotemrclient;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public class ActivityDistributorMenu extends FragmentActivity {
    ListView lstDistributorMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_distributor_menu);
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.AppTitle);
        actionBar.setSubtitle(R.string.AppSubTitle);

        lstDistributorMenu = findViewById(R.id.lstDistributorMenu);
        ArrayList<MenuDetails> menuList = new ArrayList<MenuDetails>();

        MenuDetails menuCreateItem = new MenuDetails();
        menuCreateItem.nLeftImage = R.drawable.ic_create;
        menuCreateItem.nRightImage = R.drawable.ic_arrow;
        menuCreateItem.menu_string = "Create";
        // The click handler dispatches on nMenuCode rather than list position, so reordering the
        // adds below does not change what each entry does.
        menuCreateItem.nMenuCode = AppConstants.MENU_CREATE_DISTRIBUTOR;

        MenuDetails menuAlterItem = new MenuDetails();
        menuAlterItem.nLeftImage = R.drawable.ic_alter;
        menuAlterItem.nRightImage = R.drawable.ic_arrow;
        menuAlterItem.menu_string = "Alter";
        menuAlterItem.nMenuCode = AppConstants.MENU_ALTER_DISTRIBUTOR;

        MenuDetails menuQuitItem = new MenuDetails();
        menuQuitItem.nLeftImage = R.drawable.ic_quit;
        menuQuitItem.nRightImage = R.drawable.ic_arrow;
        menuQuitItem.menu_string = "Quit";
        menuQuitItem.nMenuCode = AppConstants.MENU_QUIT;

        // first menu
        menuList.add(menuCreateItem);

        // second menu
        menuList.add(menuAlterItem);

        // third menu
        menuList.add(menuQuitItem);

        MenuAdapter adapter = new MenuAdapter(this, menuList);
        lstDistributorMenu.setAdapter(adapter);

        lstDistributorMenu.setOnItemClickListener(( parent,  view,  position,  id) -> {
            MenuDetails item_menu = (MenuDetails) parent.getItemAtPosition(position);
            Intent intent = null;
            switch(item_menu.nMenuCode){
                case AppConstants.MENU_CREATE_DISTRIBUTOR:
                    intent = new Intent(getApplicationContext(), ActivityDistributor.class);
                    intent.putExtra("action", AppConstants.MASTER_ACTION_ADD);
                    // ActivityDistributor reads DISTCODE only in edit mode, so this 0 has no
                    // effect there.
                    intent.putExtra("DISTCODE", 0);
                    startActivity(intent);
                    finish();
                    break;
                case AppConstants.MENU_ALTER_DISTRIBUTOR:
                    // No "purpose" extra is sent, so the selection screen treats a row click as a
                    // request to edit that distributor.
                    intent = new Intent(getApplicationContext(), ActivityDistributorSelect.class);
                    startActivity(intent);
                    finish();
                    break;
                case AppConstants.MENU_QUIT: TakeOnBackPressedAction();
                    break;
                default:
                    break;
            }
        });
    } // onCreate

    @Override
    public void onBackPressed() {
        TakeOnBackPressedAction();
    }

    /**
     * Opens the main menu and then finishes, so this screen is not left on the back stack.
     */
    private void TakeOnBackPressedAction(){
        Intent intent = new Intent(getApplicationContext(), ActivityMainMenu.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_distributor_menu, menu);
        return true;
    }

}
