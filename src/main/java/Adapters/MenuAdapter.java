/*
 * Turns each MenuItem into a row_menu row showing its Title as text and its Icon drawable as the
 * image view's background. getView reads the item by position from the list given to the
 * constructor, and it inflates a new row for every call. The selection callback is kept in a
 * package-visible field set through setSelctedCallBack.
 */
package Adapters;

import SymeVex.MenuItem;

import Interfaces.SelctedCallBack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldelio.intercomclient.R;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<MenuItem> {

    private Context context;
    private ArrayList<MenuItem> menus;
    SelctedCallBack selctedCallBack;
    public MenuAdapter(Context _context, ArrayList<MenuItem> _menus) {
        super(_context, R.layout.row_menu, _menus);
        context = _context;
        menus = _menus;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.row_menu, parent, false);

        TextView txt = (TextView) view.findViewById(R.id.tvMenuTitle);
        ImageView img = (ImageView) view.findViewById(R.id.imgMenuIcon);

        MenuItem menu = menus.get(position);

        txt.setText(menu.Title);
        // The icon is set as the view's background rather than its image content, so it is drawn
        // stretched to the view's full bounds.
        img.setBackgroundDrawable(menu.Icon);

        return view;
    }

    public void setSelctedCallBack(SelctedCallBack selctedCallBack) {
        this.selctedCallBack = selctedCallBack;
    }
}
