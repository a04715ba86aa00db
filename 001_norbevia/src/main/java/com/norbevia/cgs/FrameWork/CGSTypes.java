package com.norbevia.cgs.FrameWork;

import java.awt.Color;

// Java utility class for the CGS types
public class CGSTypes
{
   // Basic Type De/Encoders
   public static CGSTypeMapAlias aliasDecode (String szType)
   {
      // Decode the map alias type
      String locale = null, mapAlias = null, aliasName = null;
      // Fields end at ',' or '}' and the first one starts at index 0. Each slice goes through
      // stringDecode, which drops its first and last character. E.g. "en","CA","Canada"} gives
      // locale en, feature name CA and alias Canada. Fields past the third are ignored, and
      // missing ones stay null.
      int inQuotes = 0, fieldNumber = 0, fieldStart = 0;
      for (int n = 0; n < szType.length(); n++)
      {
         char chCurrent = szType.charAt(n);

         if (chCurrent == '\\') // skip the escaped character
         {
            // Skipping here keeps an escaped quote from toggling inQuotes. stringDecode removes
            // the backslash later.
            n++;
         }
         else if (chCurrent == '"')
         {
            // Toggle the quoted state
            inQuotes = (inQuotes == 0) ? 1 : 0;
         }
         else if ((chCurrent == ',' || chCurrent == '}') && inQuotes == 0)
         {
            // Decode the field
            String szField = stringDecode(szType.substring(fieldStart,n));

            // Place into the correct field
            switch (fieldNumber)
            {
            case 0: // locale
               locale = szField;
               break;
               
            case 1: // feature name
               mapAlias = szField;
               break;
               
            case 2: // alias
               aliasName = szField;
               break;
               
            default:
               break;
            }

            // Move on to the next field
            fieldStart = n+1;
            fieldNumber++;
         }
      }

      // Create the MapAlias type
      CGSTypeMapAlias cgsTypeMapAlias = new CGSTypeMapAlias();

      // Set the data members
      cgsTypeMapAlias.locale = locale;
      cgsTypeMapAlias.featureName = mapAlias;
      cgsTypeMapAlias.alias = aliasName;

      return cgsTypeMapAlias;
   }

   /**
    * Any nonzero integer is true. Non-numeric text throws NumberFormatException from intDecode.
    */
   public static boolean boolDecode (String szBool)
   {
      return (intDecode(szBool) != 0);
   }

   /**
    * Index 0 is skipped as the opening brace, so {1,2,30,40} gives left 1, top 2, right 30 and
    * bottom 40. Fields past the fourth are ignored. Spaces around a number make intDecode throw.
    */
   public static CGSTypeBox boxDecode (String szType)
   {
      CGSTypeBox cgsTypeBox = new CGSTypeBox();
      int fieldNumber = 0;
      int state_start = 1;
      for (int n = 1; n < szType.length(); n++)
      {
         char chCurrent = szType.charAt(n);

         // Check for the end of the field
         if ((chCurrent == ',') || (chCurrent == '}'))
         {
            // Decode the field
            String szField = szType.substring(state_start,n);
            int fieldValue = intDecode (szField);

            // Place into the correct field
            switch (fieldNumber)
            {
            case 0: // left
               cgsTypeBox.left = fieldValue;
               break;
            case 1: // top
               cgsTypeBox.top = fieldValue;
               break;
            case 2: // right
               cgsTypeBox.right = fieldValue;
               break;
            case 3: // bottom
               cgsTypeBox.bottom = fieldValue;
               break;
            default:
               break;
            }

            // Switch to outside field mode
            fieldNumber++;
            state_start = n+1;
         }
      }

      // Return the result
      return cgsTypeBox;
   }
   
   /**
    * Skips one leading character and reads six hex digits, e.g. #FF8000 gives red 255, green 128
    * and blue 0. Characters after index 6 are ignored, and shorter input throws
    * StringIndexOutOfBoundsException.
    */
   public static Color colorDecode (String szType)
   {
      String hexRed = szType.substring(1,7);
      String red = hexRed.substring(0,2);
      String green = hexRed.substring(2,4);
      String blue = hexRed.substring(4,6);
      
      int redValue = Integer.valueOf (red,16).intValue();
      int greenValue = Integer.valueOf (green,16).intValue();
      int blueValue = Integer.valueOf (blue,16).intValue();
      return new Color(redValue,greenValue,blueValue);
   }

   /**
    * Parses as Double.parseDouble does, so surrounding whitespace and "NaN" are accepted.
    */
   public static double doubleDecode (String szType)
   {
      return (new Double(szType)).doubleValue();
   }

   /**
    * Decimal digits with an optional sign only. Anything else, including whitespace, throws
    * NumberFormatException.
    */
   public static int intDecode (String szType)
   {
      return (new Integer(szType)).intValue();
   }

   /**
    * Each '{' or ',' starts the next field, and fillType decides how that field is read. E.g.
    * {2,1,#000000,#FFFFFF} gives fillType 2 (gradient), gradientDirection 1, from black and to
    * white.
    */
   public static CGSTypeFillEffect fillEffectDecode (String szType)
   {
      CGSTypeFillEffect cgsTypeFillEffect = new CGSTypeFillEffect();
      int fieldNumber = 0;
      for (int n = 0; n < szType.length(); n++)
      {
         char chCurrent = szType.charAt(n);

         // Check for the end of the field
         if ((chCurrent == ',') || (chCurrent == '{'))
         {
            // Place into the correct field
            switch (fieldNumber)
            {
            case 0: // fill type
               // Only the single character after the separator is read, so a multi-digit value
               // keeps just its first digit.
               String tempFillType = new String(new char[]{szType.charAt(n+1)});
               cgsTypeFillEffect.fillType = intDecode(tempFillType);
               break;
               
            case 1: // variant
               switch (cgsTypeFillEffect.fillType)
               {
               case 1: // solid
                  cgsTypeFillEffect.solidColor = colorDecode(szType.substring(n+1,n+8));
                  break;

               case 2: // gradient
                  String tempVariant = new String(new char[]{szType.charAt(n+1)});
                  cgsTypeFillEffect.gradientDirection = intDecode (tempVariant);
                  break;
                  
               case 3: // pattern
                  String tempPattern = new String(new char[]{szType.charAt(n+1)});
                  cgsTypeFillEffect.patternType = intDecode(tempPattern);
                  break;
                  
               case 4: // image
                  // Runs to the character before the last one in the whole string, and
                  // stringDecode then strips the surrounding quotes.
                  cgsTypeFillEffect.pImageFilename = stringDecode(szType.substring(n+1,szType.length() - 1));
                  break;
                  
               default:
                  break;
               }
               break;
               
            case 2: // first color
               switch (cgsTypeFillEffect.fillType)
               {
               case 2: // gradient
                  cgsTypeFillEffect.gradientFromColor = colorDecode(szType.substring(n+1,n+8));
                  break;
                  
               case 3: // pattern
                  cgsTypeFillEffect.patternBackColor = colorDecode(szType.substring(n+1,n+8));
                  break;
                  
               default:
                  break;
               }
               break;
               
            case 3: // second color
               switch (cgsTypeFillEffect.fillType)
               {
               case 2: // gradient
                  cgsTypeFillEffect.gradientToColor = colorDecode(szType.substring(n+1,n+8));
                  break;
                  
               case 3: // pattern
                  cgsTypeFillEffect.patternForeColor = colorDecode(szType.substring(n+1,n+8));
                  break;
                  
               default:
                  break;
               }
               break;
               
            case 4: // transparent
               String tempTransparent = new String(new char[]{szType.charAt(n+1)});
               cgsTypeFillEffect.patternTransparent = boolDecode(tempTransparent);
               break;
            }

            // Switch to outside field mode
            fieldNumber++;
         }
      }

      // Return the result
      return cgsTypeFillEffect;
   }

   /**
    * Same parsing as boxDecode, with two fields, e.g. {640,480} gives width 640 and height 480.
    */
   public static CGSTypeSize sizeDecode (String szType)
   {
      CGSTypeSize cgsTypeSize = new CGSTypeSize();
      int fieldNumber = 0;
      int state_start = 1;
      for (int n = 1; n < szType.length(); n++)
      {
         char chCurrent = szType.charAt(n);

         // Check for the end of the field
         if ((chCurrent == ',') || (chCurrent == '}'))
         {
            // Decode the field
            String szField = szType.substring(state_start,n);
            int fieldValue = intDecode (szField);

            // Place into the correct field
            switch (fieldNumber)
            {
            case 0: // width
               cgsTypeSize.width = fieldValue;
               break;
            case 1: // height
               cgsTypeSize.height = fieldValue;
               break;
            default:
               break;
            }

            // Switch to outside field mode
            fieldNumber++;
            state_start = n+1;
         }
      }

      // Return the result
      return cgsTypeSize;
   }

   /**
    * Drops the first and last character and unescapes each backslash pair, e.g. "a\"b" becomes
    * a"b. Input shorter than two characters gives an empty string.
    */
   public static String stringDecode (String szType)
   {
      // Strip the surrounding quotes and unescape the content
      StringBuffer strBuffDecoded = new StringBuffer ();
      for (int n = 1; n < (szType.length() - 1); n++)
      {
         char chCurrent = szType.charAt(n);
         if (chCurrent == '\\') // decode escape and skip as part of field
         {
            n++;
         }
         strBuffDecoded.append(szType.charAt(n));
      }

      // return the result
      return strBuffDecoded.toString();
   }
}
