package com.telbelix.cuentos;

import android.graphics.drawable.Drawable;

/**
 * One grid cell: a category or a video, with its name, link, image and "new" flag.
 */
public class Fila
{
    private final int      id;
    private final String   nombre;
    private final String   url;
    private final Drawable img;
    private final int      isnew;

    /**
     * Stores the arguments as given, with no checks; img may be null, as the adapter test builds
     * cells without images.
     */
    public Fila(int id, String nombre, String url, Drawable img, int isnew)
    {
        this.id     = id;
        this.nombre = nombre;
        this.url    = url;
        this.img    = img;
        this.isnew  = isnew;
    }

    public String getNombre() { return nombre; }
    public String getUrl() { return url; }
    public Drawable getImg() { return img; }
    public int getIsnew() { return isnew; }
}
