/*
 * Collects key/value pairs in insertion order and joins them into a query string; example:
 * addPair("a","1").addPair("b","2") gives "?a=1&b=2", and no pairs gives "?". Values are joined
 * exactly as given.
 */
package dramevio.mx.dramevio.extras;

import java.util.ArrayList;

public class URLParams {
    protected ArrayList<String> keys = new ArrayList<>();
    private ArrayList<String> objects = new ArrayList<>();

    /**
     * Returns this so calls can be chained.
     */
    public URLParams addPair(String key, String object){
        keys.add(key);
        objects.add(object);
        return this;
    }

    public String returnParams() {
        String url ="?";
        for (int i=0; i<keys.size(); i++){
            url += keys.get(i)+"="+objects.get(i);
            if(i<keys.size()-1) url += "&";
        }
        return url;
    }
}
