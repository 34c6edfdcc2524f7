package com.teltavo.datacontroller.util;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MapUtils
{
   private MapUtils()
   {
   }

   /**
    * Merges the elements of input into result, without replacing any elements. If the key is the same,
    * then the data lists are merged as well. If a key in input does not exist in result, then
    * input's version is used.
    * @param result
    * @param input
    */
   public static <E> void mergeAssetData(Map<String, List<E>> result, Map<String, List<E>> input)
   {
      Set<String> keys = input.keySet();
      for (String key : keys)
      {
         List<E> resultList = result.get(key);
         // For a key absent from result, result takes input's list object itself. Later merges
         // into result then append to that same list. For an existing key, result's list must
         // accept addAll.
         if (resultList == null)
            result.put(key, input.get(key));
         else
            resultList.addAll(input.get(key));
      }
   }
}
