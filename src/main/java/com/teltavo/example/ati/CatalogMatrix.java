/*
 * Prints the whole catalog as a pipe-delimited matrix, one row per item. Each row holds the item's
 * class, name and return type, followed by its parameter cells, padded to five parameter columns
 * to line up with the header.
 */
package com.teltavo.example.ati;

import com.teltavo.ati.catalog.Catalog;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;

/**
 * Inspect the entire catalog and create a matrix comparing the signature of each entry <br>
 * <br>
 * Ex: Analytic Class|Name|Return Type|Param1.Name [Param1.Type]|
 */
public final class CatalogMatrix
{
   private CatalogMatrix()
   {
   };


   static final String DELIM = "|";


   public static void main( String[] args )
   {
      Catalog catalog = Catalog.createTeltavoCatalog();
      System.out.println("Analytic Class" + DELIM + "Name" + DELIM + "Return Type" + DELIM + "Param 1" + DELIM
                         + "Param 2" + DELIM + "Param 3" + DELIM + "Param 4" + DELIM + "Param 5");

      for ( CatalogItem item : catalog.getItems() )
      {
         System.out.print(item.getItemClass().getName() + DELIM);
         System.out.print(item.getName() + DELIM);
         System.out.print(item.getReturnType() + DELIM);
         int i = 0;
         for ( ParameterDefinition pd : item.getParameters() )
         {
            System.out.print(pd.getName() + " [" + pd.getType() + "]" + DELIM);
            i++;
         }
         // Pads with empty cells up to five parameter columns; an item with two parameters gets
         // three bare delimiters. When an item has five or more parameters no padding is added, so
         // a sixth parameter runs past the header's last column.
         for ( int j = i; j < 5; j++ )
         {
            System.out.print(DELIM);
         }
         System.out.println();
      }
   }
}
