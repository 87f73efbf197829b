/*
 * Builds a left-side navigation drawer for an App Inventor screen and reports taps on its rows as
 * an event. Create takes a given component's view out of its parent and places it, together with a
 * panel holding a header image and a list, inside a DrawerLayout that it adds to the activity's
 * content frame. Show, Hide and IsShow work on that drawer only after Create has run; before that
 * they do nothing or return false. Each row is a Device built from matching entries of the label
 * and icon lists, drawn by CustomAdapterView and wired by CustomAdapter so that a tap fires
 * AfterSelecting. When the form is a ReplForm, the image and fonts come from files on external
 * storage; otherwise they come from the app's assets.
 */
package cn.telralix.Sidebar;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.UsesLibraries;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.common.HtmlEntities;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.ReplForm;
import com.google.appinventor.components.runtime.util.YailList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@DesignerComponent(version = Sidebar.VERSION,
        versionName = "1.0",
        category = ComponentCategory.EXTENSION,
        description = "个性化侧边栏拓展。",
        helpUrl = "https://docs.example/reference/extensions/Sidebar.html",
        iconName = "aiwebres/icon.png",
        nonVisible = true)
@SimpleObject(external = true)
@UsesLibraries(libraries = "android-support-v4.jar")
@UsesPermissions(permissionNames = "android.permission.INTERNET," +
"android.permission.WRITE_EXTERNAL_STORAGE,android.permission.READ_EXTERNAL_STORAGE")
public class Sidebar extends AndroidNonvisibleComponent implements Component {

    /**
     * Passed to the designer annotation as the component version.
     */
    public static final int VERSION = 1;
    private static final String LOG_TAG = "Menu";
    /**
     * Created in Create and filled through lvAdapter; the adapter's click listeners read rows back
     * through lvAdapter.
     */
    private ListView ls2;
    private LinearLayout ll2;
    /**
     * Stays null until Create runs, which is why Show, Hide and IsShow check it first.
     */
    private DrawerLayout drawer;
    private Bitmap myBitmap;
    private String[] values;
    /**
     * Set once in the constructor; decides whether the header image and the row fonts are read
     * from storage paths or from assets.
     */
    private boolean isRepl = false;

    private ComponentContainer container;
    private Context context;
    private YailList listItem;
    private View view;
    private ArrayList<Device> m_Devices;
    private CustomAdapter lvAdapter;
    /**
     * Both fonts are reassigned each time a row view is constructed, so they always hold the
     * typefaces loaded by the most recent row.
     */
    private Typeface font;
    private Typeface fontRoboto;

    private Activity Acty;
    private float density;

    /**
     * The container's context is cast to Activity, so this component needs an Activity context or
     * construction fails with a ClassCastException.
     */
    public Sidebar(ComponentContainer container) {
        super(container.$form());

        if ( form instanceof ReplForm) {
            isRepl = true;
        }

        this.container = container;
        this.context = container.$context();

        Log.d(LOG_TAG, "Sidebar");

        Acty = (Activity) context;
        DisplayMetrics metrics = Acty.getResources().getDisplayMetrics();
        density = metrics.density;
    }

    /**
     * Preconditions: input2's view must be a ViewGroup that already has a ViewGroup parent, and
     * icons must have at least as many elements as listItem, because one icon is read for every
     * label index.
     */
    @SimpleFunction(description = "创建侧边栏。")
    public void Create(AndroidViewComponent input2, YailList  listItem,YailList  icons, String imagen)
    {
        //-- Añade el layout a la ventana
        ViewGroup contentFrame = (ViewGroup)Acty.findViewById(android.R.id.content);

        // A view can have only one parent, so it must be removed from its current parent before
        // DrawerLayout.addView can adopt it, or that call throws IllegalStateException.
        ViewGroup     inputView = (ViewGroup) input2.getView();
        ViewGroup      rootView = (ViewGroup)inputView.getParent();
        rootView.removeView(inputView);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        ll2 = new LinearLayout(context);
        ll2.setOrientation(LinearLayout.VERTICAL);
        ll2.setLayoutParams(params);
        ll2.setGravity(Gravity.TOP);
        ll2.setBackgroundColor(Color.parseColor("#FFFFFF"));

        Display display = Acty.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The header is 80% of the screen width with a 16:9 height; for example, a width of 1080
        // px gives 864 px wide and 864*9/16 = 486 px tall.
        int anchobarra = (int)(width * 0.8f);
        int alto = anchobarra* 9/16;
        LinearLayout.LayoutParams paramsNavdraBarEst = new LinearLayout.LayoutParams(anchobarra,alto);



            ImageView mImage = new ImageView(context);
            mImage.setLayoutParams(paramsNavdraBarEst);

            File imgFile  = new File("/mnt/sdcard/AppInventor/assets/" + imagen);
            // A file at the storage path is used whenever it exists. If it does not, only a
            // non-REPL form falls back to the app's assets. A null bitmap simply leaves the header
            // ImageView empty.
            if(imgFile.exists())
            {
                myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

            } else {
                if(isRepl) {
                    File imgFile2  = new File("/mnt/sdcard/AppInventor/assets/" + imagen);
                    myBitmap = BitmapFactory.decodeFile(imgFile2.getAbsolutePath());
                }
                else{
                    myBitmap = getBitmapFromAsset(context,imagen);
                }
            }
            mImage.setImageBitmap(myBitmap);
            // YailList.size() counts only the elements, while get() is 1-based because index 0
            // holds the list header, hence the i+1 below.
            int tablaSice = listItem.size();
            values = new String[tablaSice];

            ls2 = new ListView(context);

            ls2.setAdapter(null);

            m_Devices = new ArrayList<Device>();

            for(int i = 0; i < tablaSice; i++) {
                String valor = YailList.YailListElementToString(listItem.get(i+1));
                String valorIcon = YailList.YailListElementToString(icons.get(i+1));
                // Arguments are label, icon text, background, type, status and id. The type
                // alternates 0,1 by row parity and chooses the dot style in CustomAdapterView, and
                // the id becomes the row view's id. For example, the third item (i=2) gets type 0
                // and id 102.
                Device device = new Device(valor,valorIcon,"#FFFFFF",i%2,0,i+100);
                m_Devices.add( device );    //add the item
            }

            lvAdapter = new CustomAdapter(context, m_Devices);
            ls2.setAdapter(lvAdapter);

            LinearLayout.LayoutParams tpr = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);




        // The panel is vertical, so the header sits above the list.
        ll2.addView(mImage);
        ll2.addView(ls2);

        drawer = new DrawerLayout(context);

        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams
                (DrawerLayout.LayoutParams.MATCH_PARENT,DrawerLayout.LayoutParams.MATCH_PARENT);
        // START gravity marks ll2 as the sliding drawer, while inputView, added without gravity,
        // becomes the main content.
        lp.gravity = Gravity.START;

        // DrawerLayout reads gravity only from its own LayoutParams, so the LinearLayout params
        // set earlier are replaced here.
        ll2.setLayoutParams(lp);

        // DrawerLayout expects the content view as the first child and the drawer after it, so
        // this order keeps the panel drawn on top.
        drawer.addView(inputView);
        drawer.addView(ll2);

        // tpr makes the drawer fill the whole content frame.
        contentFrame.addView(drawer, tpr);

    }


    @SimpleFunction(description = "显示侧边栏。")
    public void Show()
    {
        if(drawer != null){
            // Slides the drawer out from the left edge; before Create has run, nothing happens.
            drawer.openDrawer(Gravity.LEFT);
        }
    }

    @SimpleFunction(description = "隐藏侧边栏。")
    public void Hide()
    {
        if(drawer != null){
            drawer.closeDrawer(Gravity.LEFT);
        }
    }

    @SimpleFunction(description = "侧边栏是否是显示状态。")
    public boolean IsShow()
    {
        if(drawer != null){
            // Reports true only while the left drawer is open; before Create it is false.
            return drawer.isDrawerOpen(Gravity.LEFT);
        }
        return false;
    }


    /**
     * Returns null when the asset cannot be opened or decoded, because the IOException is caught
     * and bitmap stays null.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;

        try {
            InputStream istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }

        return bitmap;
    }


    /**
     * itemPosition is 1-based; the icon code is the raw text given for that row in the icons list.
     */
    @SimpleEvent(description = "菜单项选择后的事件。")
    public void AfterSelecting(int itemPosition, String itemValue, String iconCode) {
        EventDispatcher.dispatchEvent(this, "AfterSelecting",itemPosition, itemValue, iconCode);
    }


    /**
     * One row's data. The name is the label text and the address holds the icon text shown in the
     * icon font. The type picks the dot style and the ID becomes the row view's id.
     */
    public class Device {

        private String  m_szDeviceName;
        private String  m_szDeviceAddress;
        private String  m_szBackgroundColor;
        private int     m_nDeviceType;
        private int     m_nDeviceStatus;
        private int     m_nDeviceID;

        public Device(String deviceName, String deviceAddress, String deviceBackgroundColor,int deviceType,int deviceStatus,int deviceID) {
            this.m_szDeviceName = deviceName;
            this.m_szDeviceAddress = deviceAddress;
            this.m_szBackgroundColor = deviceBackgroundColor;
            this.m_nDeviceType = deviceType;
            this.m_nDeviceStatus = deviceStatus;
            this.m_nDeviceID = deviceID;
        }

        public String getDeviceName() {return m_szDeviceName;}

        public void setDeviceName(String deviceName) {m_szDeviceName = deviceName;}

        public String getDeviceAddress() {return m_szDeviceAddress;}

        public void setDeviceAddress(String deviceAddress) {m_szDeviceAddress = deviceAddress;}

        public int getDeviceType() {return m_nDeviceType;}

        public void setDeviceType(int deviceType) {m_nDeviceType = deviceType;}

        public int getDeviceStatus() {return m_nDeviceStatus;}

        public void setDeviceStatus(int deviceStatus) {m_nDeviceStatus = deviceStatus;}

        public int getDeviceID() {return m_nDeviceID;}

        public void setDeviceID(int deviceID) {m_nDeviceID = deviceID;}

        public String getDeviceBackgroundColor() {return m_szBackgroundColor;}

        public void setDeviceBackgroundColor(String deviceBackgroundColor) {m_szBackgroundColor = deviceBackgroundColor;}
    }



    /**
     * Serves the Device list to the ListView and gives each row a click listener bound to that
     * row's position.
     */
    public class CustomAdapter extends BaseAdapter implements View.OnClickListener {

        public static final String LOG_TAG = "BI::CA";
        private List<Device> deviceList;
        private Context context;

        public CustomAdapter(Context context, List<Device> baseItemList) {
            this.context = context;
            this.deviceList = baseItemList;
        }


        @Override
        public int getCount() {
            return deviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row view is built on every call instead of reusing convertView, and a listener
         * capturing this position is attached to it.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Device device = deviceList.get(position);

            View v = new CustomAdapterView(context,device);

            v.setOnClickListener(new OnItemClickListener(position));

            return v;
        }

        @Override
        public void onClick(View v) {
            Log.v(LOG_TAG, "Row button clicked");
        }

        /**
         * Keeps the 0-based position of the row it was attached to.
         */
        private class OnItemClickListener implements View.OnClickListener {
            private int mPosition;
            OnItemClickListener(int position) {
                mPosition = position;
            }
            @Override
            public void onClick(View arg0) {
                Log.v("", ""+mPosition);
                // Reads through the outer lvAdapter field, which is the adapter Create attached to
                // the list, so it indexes the same Device list.
                Device salida = (Device) lvAdapter.getItem(mPosition);
                String valor = salida.getDeviceName();
                String valorIcon = salida.getDeviceAddress();

                //********************************Lanzamos el evento****************************************
                AfterSelecting(mPosition+1,valor,valorIcon);
            }
        }
    }

    /**
     * Builds one horizontal row that holds a fixed-height panel with the icon glyph followed by
     * the label.
     */
    class CustomAdapterView extends LinearLayout {
        public CustomAdapterView(Context context, Device device) {
            super(context);
            // Row ids come from Device IDs, which start at 100 in Create.
            this.setId(device.getDeviceID());
            this.setOrientation(LinearLayout.HORIZONTAL);
            this.setPadding( 0, 6, 0, 6);
            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            Params.setMargins(6, 0, 6, 0);

            ImageView  ivLogo =  new ImageView(context);

            // Even rows (type 0) and odd rows (type 1) get ovals with the same fill colour and
            // different stroke colours.
            if(device.getDeviceType() == 0) {
                GradientDrawable drawable2 = new GradientDrawable();
                drawable2.setShape(GradientDrawable.OVAL);
                drawable2.setCornerRadius(0);
                drawable2.setStroke(1, Color.parseColor("#332233"));
                drawable2.setColor(Color.parseColor("#FF2233"));
                // Set the view background/image drawable
                ivLogo.setImageDrawable(drawable2);
            }else  if(device.getDeviceType() == 1) {
                GradientDrawable drawable2 = new GradientDrawable();
                drawable2.setShape(GradientDrawable.OVAL);
                drawable2.setCornerRadius(0);
                drawable2.setStroke(1, Color.parseColor("#FF2233"));
                drawable2.setColor(Color.parseColor("#FF2233"));
                // Set the view background/image drawable
                ivLogo.setImageDrawable(drawable2);
            }
            int dp = 48;
            int paddingDp = 16;
            int paddingDp2 = 32;
            // Convert the dps to pixels, based on density scale
            final float scale = context.getResources().getDisplayMetrics().density;
            // Converts dp to pixels; at density 2.0 the row height is 96 px, and the paddings are
            // 32 px and 64 px.
            int pixels = (int) (dp * scale);
            int paddingPixel = (int) (paddingDp * scale);
            int paddingPixel2 = (int) (paddingDp2 * scale);

            // Both typefaces are loaded again for every row. In a ReplForm they come from fixed
            // storage paths; otherwise they come from the app's assets, which must contain these
            // font files.
            if(isRepl) {
                font = Typeface.createFromFile("/mnt/sdcard/AppInventor/assets/MaterialIcons-Regular.ttf");
            }else {
                String pathArchivos = "MaterialIcons-Regular.ttf";
                font = Typeface.createFromAsset(context.getAssets(), pathArchivos);
            }
            //Establece diseño de fuentes
            if(isRepl) {
                fontRoboto = Typeface.createFromFile("/mnt/sdcard/AppInventor/assets/Roboto-Medium.ttf");
            }else {
                String pathArchivos2 = "Roboto-Medium.ttf";
                fontRoboto = Typeface.createFromAsset(context.getAssets(), pathArchivos2);
            }


            // The row panel fills the width and is fixed at 48dp in height.
            LinearLayout.LayoutParams Params1 = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    pixels);
            LinearLayout PanelV = new LinearLayout(context);
            PanelV.setOrientation(HORIZONTAL);
            PanelV.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            TextView textAddress = new TextView(context);
            textAddress.setTextSize(25);
            textAddress.setTypeface(font);
            textAddress.setAlpha(0.56f);
            textAddress.setTextColor(Color.parseColor("#000000"));
            // The icon text is decoded from HTML entities, so icon codes can be supplied as
            // character references and shown as glyphs of the icon font.
            textAddress.setText(HtmlEntities.decodeHtmlText(device.getDeviceAddress()));
            textAddress.setPadding(paddingPixel, 0, 0, 0);

            PanelV.addView(textAddress);

            TextView textName = new TextView(context);
            textName.setTextSize(16);
            textName.setTypeface(fontRoboto);
            textName.setAlpha(0.86f);
            textName.setTextColor(Color.parseColor("#000000"));
            textName.setText(device.getDeviceName());
            // The label is indented 32dp from the icon glyph, while the icon itself is indented
            // 16dp from the row edge.
            textName.setPadding(paddingPixel2, 0, 0, 0);

            PanelV.addView(textName);

            this.addView(PanelV,Params1);
        }
    }



}
