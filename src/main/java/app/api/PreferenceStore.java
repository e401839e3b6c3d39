/*
 * Wraps one private SharedPreferences file behind a lazily created singleton, storing strings,
 * booleans and KeyValueObject lists. Lists are saved as Gson JSON through putString and read back
 * through getString, so list keys and string keys share one namespace. Writes use commit(), which
 * finishes synchronously before the call returns.
 */
package app.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrilin.docvilla.common.models.KeyValueObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PreferenceStore {
    private static PreferenceStore instance;
    private Context context;
    private int mode = Context.MODE_PRIVATE;
    private SharedPreferences prefs;
    private String prefsName = "com.velrilin.app.docvilla.shared";

    private Gson gson = new Gson();
    public static PreferenceStore getInstance(Context context) {
        // Created on the first call; later calls ignore the Context they pass.
        if(instance==null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    private PreferenceStore(Context context) {
        // Keeps the application context rather than the caller's, so the singleton holds no
        // activity.
        this.context=context.getApplicationContext();
        prefs = this.context.getSharedPreferences(prefsName,mode);
    }

    public void putString(String key,String value){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putObjectList(String key,ArrayList<KeyValueObject> data){
        String serializedJson=gson.toJson(data);
        if(serializedJson!=null){
            putString(key,serializedJson);
        }
    }

    public void putBoolean(String key, boolean data){
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean(key,data);
        editor.commit();

    }

    public boolean getBoolean(String key){
      return  prefs.getBoolean(key,false);
    }

    public ArrayList<KeyValueObject> getObjectList(String key){
        String json=getString(key);
        // A missing key gives null, not an empty list, and so does an empty stored string.
        if(json!=null && json.length()>0){
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // KeyValueObject items.
            Type type=new TypeToken<ArrayList<KeyValueObject>>(){}.getType();
            return gson.fromJson(json,type);
        }
        return null;
    }

    public String getString(String key){
        return prefs.getString(key,null);
    }
}
