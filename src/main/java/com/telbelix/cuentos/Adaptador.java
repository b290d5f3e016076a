/*
 * Binds a list of row objects to grid or list cells, each showing a name, an image and a marker
 * text. getView inflates a new cell only when it is given no view to recycle. It stores that
 * cell's three child views in a Datos holder set as the view's tag, so later calls read them back
 * instead of searching the view tree again. Items are read by position and cast to Fila.
 */
package com.telbelix.cuentos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class Adaptador extends ArrayAdapter
{
    protected Activity activity;
    protected List      items;
    protected Context context;

    public Adaptador(Activity activity, List items)
    {
        super(activity, R.layout.row, items);

        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        Datos holder;

        // Only a brand-new cell has its children looked up; a recycled cell brings its holder
        // along as the tag.
        if (v == null) {
            LayoutInflater vi = activity.getLayoutInflater();
            v = vi.inflate(R.layout.chapa, null);

            holder = new Datos();
            holder.nombre = (TextView) v.findViewById(R.id.nombre);
            holder.imagen = (ImageView) v.findViewById(R.id.imagen);
            holder.isnew  = (TextView) v.findViewById(R.id.textView2);



            v.setTag(holder);
        }
        else {
            holder = (Datos) v.getTag();
        }

        // Any element that is not a Fila throws ClassCastException here.
        Fila item = (Fila) items.get(position);

        holder.nombre.setText(item.getNombre());
        holder.imagen.setImageDrawable(item.getImg());
        // A recycled cell may come from either kind of item, so visibility is set both ways.
        if (item.getIsnew() == 0) {
            holder.isnew.setVisibility(View.INVISIBLE);
        }
        else {
            holder.isnew.setVisibility(View.VISIBLE);
        }
        return (v);
    }

    protected static class Datos
    {
        protected TextView  nombre;
        protected ImageView imagen;
        protected TextView  isnew;

    }
}
