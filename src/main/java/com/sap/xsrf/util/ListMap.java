package com.sap.xsrf.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Map whose iterator returns the keys in the order they were put
public class ListMap
{
  List list = new ArrayList();
  Map map = new HashMap();

  public void put(Object key, Object o) {
    map.put(key, o);
    // A key put twice is iterated twice; get returns its last value.
    list.add(key);
  }

  public Object get(Object key) {
    return map.get(key);
  }

  public Iterator iterator() {
    return list.iterator();
  }
}
