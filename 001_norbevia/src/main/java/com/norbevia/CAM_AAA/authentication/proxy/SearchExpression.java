/*
 * Parses a search expression made of a CAMID('…') prefix and optional path steps such as
 * /name[...], //name, /child::name, /. or /.. into a namespace ID, an object ID and an ordered
 * list of search steps. The constructor runs the whole parse, and the getters only read the fields
 * it set. parseExpression moves a cursor left to right and hands the text of each bracketed
 * predicate to parseSearchFilter, which builds relational, function-call and chained conditional
 * filters by recursion. Most static helpers take a string and a start index and return the index
 * just past what they consumed, which is how positions pass between the parsing methods. Any
 * syntax problem surfaces as an UnrecoverableException that carries the offending text and a
 * position.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import com.norbevia.CAM_AAA.authentication.ISearchExpression;
import com.norbevia.CAM_AAA.authentication.ISearchFilter;
import com.norbevia.CAM_AAA.authentication.ISearchStep;
import com.norbevia.CAM_AAA.authentication.UnrecoverableException;

import java.util.Stack;
import java.util.Vector;

import org.apache.xerces.util.XMLChar;

/**
 * Result of parsing one expression. All three fields are filled during construction by
 * parseExpression, and nothing in this class changes them afterwards.
 */
class SearchExpression
   implements ISearchExpression {

   /**
    * Text before the first ':' of the CAMID value, or the whole value when it has no ':' past
    * index 0.
    */
   private String            m_namespaceID      = null;

   /**
    * Text after the first ':' of the CAMID value. It stays null when the value has no ':' past
    * index 0.
    */
   private String            m_objectID         = null;

   /**
    * One SearchStep per parsed step, in parse order. It is used only through add and toArray, so
    * the Stack behaves as a plain ordered list.
    */
   private Stack             m_steps            = new Stack();

   
   /**
    * Parses eagerly, so a syntax error makes the constructor throw and no instance is produced.
    */
   public SearchExpression(String theSearchExpression)
      throws UnrecoverableException
   {
      parseExpression(theSearchExpression);
   }


   public String getNamespaceID() {
      return m_namespaceID;
   }

   public String getObjectID() {
      return m_objectID;
   }

   /**
    * Returns a new array in the order the steps were parsed, or null rather than an empty array
    * when no step was added.
    */
   public ISearchStep[] getSteps() {

      ISearchStep[] steps = null;

      if ( !m_steps.isEmpty() ) {

         steps = new ISearchStep[m_steps.size()];
         // Because the array passed to toArray already has the collection's size, toArray fills it
         // and returns that same array.
         steps = (ISearchStep[])m_steps.toArray(steps);
      }

      return steps;
   }


   /**
    * Skips only the space character ' '. Tabs and line breaks are not skipped here, unlike
    * getEndOfToken, which stops at any XML whitespace. Returns theStartPos when there is no space,
    * or the string length when only spaces remain, and never -1.
    */
   private static int skipWhitespaces(
                           String theString,
                           int    theStartPos
                           )
   {
      int    pos = theStartPos;

      while ( (pos < theString.length()) &&
              (theString.charAt(pos) == ' ') ) {

         pos++;
      }

      return pos;
   }


   /**
    * Reads one delimited literal into theValue, collapsing each doubled delimiter to one, and
    * returns the index just after the closing delimiter. Each failure throws, so a returned value
    * is always past theStartPos.
    */
   private static int parseQuotedValue(
                           String       theString,
                           int          theStartPos,
                           StringBuffer theValue
                           )
      throws UnrecoverableException
   {
      int pos;
      int startPos;
      boolean done;

      int curPos = theStartPos;

      // Clearing first means that a reused buffer holds only this literal.
      theValue.setLength(0);

      // Only leading spaces are skipped. The value must then start with one of four delimiters,
      // tried in the order ', &apos;, ", &quot;, or an exception is thrown.
      int currentPos = skipWhitespaces(theString,curPos);

      // Every caller in this class passes a position past some prefix (CAMID(, an operator, '(' or
      // ','), so the result is above 0. A literal at index 0 falls to the final else branch and
      // throws.
      if ( currentPos > 0 ) {

         curPos = currentPos;

         if (theString.charAt(curPos) == '\'') {       // <- There may be quotes.
                                                       // skip the first one...

            done = false;

            // Content starts after the opening quote.
            currentPos = curPos + 1;

            do {
               // Looks for the next quote, which either closes the literal or is the first half of
               // a doubled quote.
               pos = theString.indexOf('\'',currentPos);

               // indexOf returns -1 when no closing quote exists. The error reports where the
               // unterminated content began.
               if ( pos <= 0 ) {

                  throw new UnrecoverableException(
                                       "Internal Error",
                                       "Invalid search filter '"+
                                       theString+
                                       "'. Parsing error near column "+
                                       currentPos
                                       );
               }
               else {

                  // A doubled quote is an escaped quote. pos moves onto the second quote, so the
                  // substring below keeps the first quote and currentPos then skips the second.
                  // For 'a''b' the first pass appends a' and the second appends b, which gives
                  // a'b.
                  if ( (pos+1 < theString.length()) &&
                        (theString.charAt(pos+1) == '\'') ) {

                     pos++;
                  }
                  else {

                     done = true;
                  }
               }

               // Each pass appends the chunk read so far, and the chunks concatenate into the
               // literal.
               theValue.append(theString.substring(currentPos,pos));
               // After the last pass this is the index just past the closing delimiter, which the
               // method returns.
               currentPos = pos+1;

            } while ( !done );

         }
         else if (theString.indexOf("&apos;",curPos) == curPos) {

            done = false;

            // In the entity form a doubled &apos; is the escape, and it keeps one &apos; as entity
            // text rather than turning it into a quote character. &apos;a&apos;&apos;b&apos;
            // yields a&apos;b.
            currentPos = curPos + 6;

            // Each 6 below is the length of "&apos;". The search looks for the entity text, not
            // for a quote character.
            do {
               pos = theString.indexOf("&apos;",currentPos);

               if ( pos <= 0 ) {

                  throw new UnrecoverableException(
                                       "Internal Error",
                                       "Invalid search filter '"+
                                       theString+
                                       "'. Parsing error near column "+
                                       currentPos
                                       );
               }
               else {

                  // When the entity is followed directly by another "&apos;", pos moves past the
                  // first one, so the substring keeps one entity.
                  if ( (pos+6 < theString.length()) &&
                        (theString.startsWith("&apos;",pos+6)) ) {

                     pos += 6;
                  }
                  else {

                     done = true;
                  }
               }

               theValue.append(theString.substring(currentPos,pos));
               // Steps over the six characters of the closing or escaping entity.
               currentPos = pos + 6;

            } while ( !done );

         }
         else {

            // Plain double-quote literal. It mirrors the single-quote branch, so "" inside the
            // value yields one ".
            if (theString.charAt(curPos) == '"') {       // <- There may be quotes? 

               done = false;

               currentPos = curPos + 1;

               do {
                  pos = theString.indexOf('"',currentPos);

                  // No closing double quote was found anywhere after the content start.
                  if ( pos <= 0 ) {

                     throw new UnrecoverableException(
                                          "Internal Error",
                                          "Invalid search filter '"+
                                          theString+
                                          "'. Parsing error near column "+
                                          currentPos
                                          );
                  }
                  else {

                     if ( (pos+1 < theString.length()) &&
                           (theString.charAt(pos+1) == '"') ) {

                        // pos moves onto the second quote of a doubled pair, so the substring
                        // below keeps one quote.
                        pos++;
                     }
                     else {

                        done = true;
                     }
                  }

                  theValue.append(theString.substring(currentPos,pos));
                  currentPos = pos+1;

               } while ( !done );

            }
            else if (theString.indexOf("&quot;",curPos) == curPos) {

               done = false;

               // Content starts after the six characters of the opening "&quot;".
               currentPos = curPos + 6;

               do {
                  // Each 6 in this branch is the length of "&quot;".
                  pos = theString.indexOf("&quot;",currentPos);

                  if ( pos <= 0 ) {

                     throw new UnrecoverableException(
                                          "Internal Error",
                                          "Invalid search filter '"+
                                          theString+
                                          "'. Parsing error near column "+
                                          currentPos
                                          );
                  }
                  else {

                     // Same doubling rule as &apos;: &quot;&quot; inside the value keeps a single
                     // &quot; in the result.
                     if ( (pos+6 < theString.length()) &&
                           (theString.startsWith("&quot;",pos+6)) ) {

                        pos += 6;
                     }
                     else {

                        done = true;
                     }
                  }

                  theValue.append(theString.substring(currentPos,pos));
                  // Moves past the closing or escaping entity.
                  currentPos = pos+6;

               } while ( !done );

            }
            else {

               // The text at this point starts with none of ', &apos;, " or &quot;. The reported
               // position is where the delimiter was expected.
               throw new UnrecoverableException(
                                    "Internal Error",
                                    "Invalid search filter '"+
                                    theString+
                                    "'. Parsing error near column "+
                                    currentPos
                                    );
            }
         }
      }
      else {

         throw new UnrecoverableException(
                              "Internal Error",
                              "Invalid search filter '"+
                              theString+
                              "'. Parsing error near column "+
                              currentPos
                              );
      }

      // Index just past the closing delimiter, on every branch that returns.
      return currentPos;
   }


   private static int getEndOfToken(
                           String theString,
                           int    theStartPos
                           )
   {
      int pos = theStartPos;

      while ( (pos < theString.length()) &&
              !XMLChar.isSpace(theString.charAt(pos)) ) {

         pos++;
      }

      return pos;
   }


   /**
    * Reads an XML NCName (a name with no colon) for a step's node test. If the first character
    * cannot start a name, it returns theStartPos unchanged, which gives an empty name. theStartPos
    * must lie inside the string, because the first charAt is not bounds-checked.
    */
   private static int getEndOfNCName(
                           String theString,
                           int    theStartPos
                           )
   {
      int    pos = theStartPos;

      if ( XMLChar.isNCNameStart(theString.charAt(pos)) ) {

         pos++;

         while ( (pos < theString.length()) &&
                 XMLChar.isNCName(theString.charAt(pos)) ) {

            pos++;
         }
      }

      return pos;
   }


   private static int getAttribute(
                           String theString,
                           int    theStartPos
                           )
   {
      int    pos = theStartPos;

      if ( theString.charAt(pos) == '@' ) {

         pos++;

         if ( (pos < theString.length()) &&
              XMLChar.isNameStart(theString.charAt(pos)) ) {

            pos++;

            while ( (pos < theString.length()) &&
                    XMLChar.isName(theString.charAt(pos)) ) {

               pos++;
            }
         }
      }

      return pos;
   }

   
   /**
    * Returns the index just past a relational operator, or theStartPos unchanged when none
    * matches. It never returns -1.
    */
   private static int  getRelationalOperator(
         String theString,
         int theStartPos
   )
   {
      int pos = theStartPos;
      
      // "=" can be tested first because no other operator starts with '='. Each two-character form
      // is tested before its one-character prefix, so "<=" is not read as "<" with a stray "="
      // left over.
      if ( theString.startsWith("=",pos) ) {
         
         pos += 1;
      }
      else if ( theString.startsWith("!=",pos) ) {

         pos += 2;
      }
      else if ( theString.startsWith("<=",pos) ) {
         
         pos += 2;
      }
      else if ( theString.startsWith("<",pos) ) {

         pos += 1;
      }
      else if ( theString.startsWith(">=",pos) ) {
         
         pos += 2;
      }
      else if ( theString.startsWith(">",pos) ) {
         
         pos += 1;
      }

      return pos;   
   }
   
   
   /**
    * Returns the position of the '[' that opens the next predicate of the current step, or -1
    * when the next non-space character is not '['.
    */
   private static int getPredicateStart(
                           String theString,
                           int    theStartPos
                           )
   {
      // Skipping spaces allows a space before the first '[' and between consecutive predicates.
      int pos = skipWhitespaces(theString,theStartPos);

      return theString.startsWith("[",pos) ? pos : -1;
   }
   
   
   /**
    * Main parser. After leading spaces the text must start with CAMID(, a delimited value and ')'.
    * Then come zero or more steps that each begin with '/' or '['. Only trailing spaces may
    * follow. Axis codes come from the step syntax: child:: or a bare name gives 3, descendant::
    * gives 4, // or descendant-or-self:: gives 5, .. gives 6, and . or a predicate-only step gives
    * 7.
    */
   private void parseExpression(
                   String theSearchExpression
                   )
      throws UnrecoverableException
   {
      int currentPos = skipWhitespaces(theSearchExpression,0);

      // Any other start after leading spaces is rejected by the last else branch below.
      if ( theSearchExpression.startsWith("CAMID(",currentPos) ) {

         //
         // The CAMID prefix carries the namespace ID and the
         // object ID; it is not part of the XPath step expression.
         //
         
         StringBuffer camid = new StringBuffer();
         
         // Moves past the six characters of "CAMID(", so the delimited value is read from a
         // position of at least 6.
         currentPos += 6;
         
         int pos = parseQuotedValue(
                              theSearchExpression,
                              currentPos,
                              camid
                              );
         
         if ( pos > 0 ) {

            currentPos = pos;
            
            // Spaces are allowed between the closing delimiter and ')'.
            pos = skipWhitespaces(theSearchExpression,pos);
            
            if ( pos > 0 ) {

               currentPos = pos;
               
               if ( theSearchExpression.charAt(currentPos) == ')' ) {
                  
                  currentPos += 1;

                  // Splits at the first ':' only, so a value of ns:obj:1 gives the namespace "ns"
                  // and the object "obj:1".
                  int index = camid.toString().indexOf(':',0);
                  
                  // With no ':' (index -1), or with ':' as the first character (index 0), the
                  // whole value becomes the namespace ID and the object ID stays null.
                  if ( index > 0 ) {
                  
                     m_namespaceID = camid.substring(0,index);
                     m_objectID    = camid.substring(index+1);
                  }
                  else {
                     
                     m_namespaceID = camid.toString();
                  }
               }
               else {

                  throw new UnrecoverableException(
                                       "Internal Error",
                                       "Invalid search filter '"+
                                       theSearchExpression+
                                       "'. Parsing error near column "+
                                       currentPos
                                       );
               }
            }
            else {

               throw new UnrecoverableException(
                                    "Internal Error",
                                    "Invalid search filter '"+
                                    theSearchExpression+
                                    "'. Parsing error near column "+
                                    currentPos
                                    );
            
            }
         }
         else {

            throw new UnrecoverableException(
                                 "Internal Error",
                                 "Invalid search filter '"+
                                 theSearchExpression+
                                 "'. Parsing error near column "+
                                 currentPos
                                 );
         
         }
      }
      else {

         throw new UnrecoverableException(
                              "Internal Error",
                              "Invalid search filter '"+
                              theSearchExpression+
                              "'. Parsing error near column "+
                              currentPos
                              );
      
      }

      
      // Text ending right after ')' produces a single step with axis 7 and no filter. Otherwise
      // the steps are read in the loop.
      if ( currentPos != theSearchExpression.length() ) {

         // Each pass consumes one step that starts with '/' or '['. Any other character ends the
         // loop, and the leftover text is then checked after the loop.
         while ( currentPos < theSearchExpression.length() ) {

            if ( theSearchExpression.charAt(currentPos) == '/' ) {

               // The default of 3 matches child::, so a bare name after '/' is parsed as a child
               // step.
               int axis = 3;

               ISearchFilter searchFilter = null;
               
               boolean isAbbreviatedStep = false;
               
               int pos;

               //
               // Parsing of the axis specifier.
               //
               
               currentPos += 1;

               // ".." is tested before "." so that the parent form is not read as "." followed by
               // a stray ".".
               if ( theSearchExpression.startsWith("..",currentPos) ) {

                  axis = 6;
                  
                  isAbbreviatedStep = true;
                  
                  currentPos += 2;
               }
               else if ( theSearchExpression.startsWith(".",currentPos) ) {

                  axis = 7;
                  
                  isAbbreviatedStep = true;
                  
                  currentPos += 1;
               }
               else if ( theSearchExpression.startsWith("child::",currentPos) ) {

                  axis = 3;
                  
                  currentPos += 7;
               }
               else if ( theSearchExpression.startsWith("descendant::",currentPos) ) {

                  axis = 4;
                  
                  currentPos += 12;
               }
               else if ( theSearchExpression.startsWith("/",currentPos) ) {

                  // This is the second slash of "//", because the first slash was already consumed
                  // above.
                  axis = 5;
                  
                  currentPos += 1;
               }
               else if ( theSearchExpression.startsWith("descendant-or-self::",currentPos) ) {

                  axis = 5;
                  
                  currentPos += 20;
               }
               
               // "." and ".." take no node test and no predicates here. A '[' directly after them
               // is picked up by the next pass as its own axis-7 step, so /..[@a='1'] gives two
               // steps.
               if ( !isAbbreviatedStep ) {
                  
                  //
                  // Parse the node test.
                  // A wildcard is skipped without adding an
                  // object class filter.
                  //

                  if ( theSearchExpression.charAt(currentPos) == '*' ) {
                  
                     // TBD: Need to add a wildcard object class search...
                     
                     currentPos += 1;
                  }
                  else {
                  
                     // A named node test becomes an objectClass '=' filter for the step. The '*'
                     // test above adds no filter, so the step's filter stays null unless
                     // predicates follow.
                     pos = getEndOfNCName(theSearchExpression,currentPos);
                  
                     String objectClass = theSearchExpression.substring(currentPos,pos);

                     searchFilter = new SearchFilterRelationalExpression(
                                                            "=",
                                                            XmlTag.ObjectClass,
                                                            objectClass
                                                            );
                     currentPos = pos;
                  }
                  
                  //
                  // Parse the predicates, delimited by brackets...
                  //

                  pos = getPredicateStart(theSearchExpression,currentPos);

                  // Repeats while the next non-space character is '['. getPredicateStart returns
                  // -1 when it is not.
                  while ( pos > 0 ) {

                     // A predicate ends at the first ']' that follows, so predicate text can
                     // contain no ']', even inside a quoted value.
                     int pos2 = theSearchExpression.indexOf(']',currentPos+1);

                     if ( pos2 > 0 ) {

                        // Only the bracket content goes to parseSearchFilter, parsed from 0.
                        // Positions in its error messages are therefore offsets within this
                        // predicate text, not within the whole expression.
                        String step = theSearchExpression.substring(pos+1,pos2);

                        currentPos = pos2 + 1;

                        if ( searchFilter == null ) {

                           searchFilter = parseSearchFilter(step,0);
                        }
                        else {

                           ISearchFilter subSearchFilter = parseSearchFilter(step,0);
                           
                           // Each predicate is joined with "and" to what came before, nesting to
                           // the left. /user[@a='1'][@b='2'] gives and(and(objectClass=user,
                           // @a='1'), @b='2').
                           searchFilter = new SearchFilterConditionalExpression(
                                                                  "and",
                                                                  new ISearchFilter[] {
                                                                     searchFilter,subSearchFilter
                                                                     }
                                                                  );
                        }
                     }
                     else {

                        throw new UnrecoverableException(
                                             "Internal Error",
                                             "Invalid search filter '"+
                                             theSearchExpression+
                                             "'. Parsing error near column "+
                                             currentPos
                                             );
                     }

                     pos = getPredicateStart(theSearchExpression,currentPos);
                  }
               }
               
               m_steps.add(new SearchStep(
                                       axis,
                                       searchFilter
                                       ));
            }
            else if (theSearchExpression.charAt(currentPos) == '[') {
               
               ISearchFilter searchFilter = null;
               
               // This branch handles predicates that follow no '/', such as directly after
               // CAMID(...) or after /. or /.. They become a step with axis 7 whose filter comes
               // only from the predicates.
               int pos = theSearchExpression.indexOf('[',currentPos);

               while ( pos > 0 ) {

                  // The same first-']' rule as in the '/' branch applies here.
                  int pos2 = theSearchExpression.indexOf(']',currentPos+1);

                  if ( pos2 > 0 ) {

                     String step = theSearchExpression.substring(pos+1,pos2);

                     currentPos = pos2 + 1;

                     if ( searchFilter == null ) {

                        searchFilter = parseSearchFilter(step,0);
                     }
                     else {

                        ISearchFilter subSearchFilter = parseSearchFilter(step,0);
                        
                        // Successive predicates combine with "and" in the same left-nested way.
                        searchFilter = new SearchFilterConditionalExpression(
                                                               "and",
                                                               new ISearchFilter[] {
                                                                  searchFilter,subSearchFilter
                                                                  }
                                                               );
                     }
                  }
                  else {

                     throw new UnrecoverableException(
                                          "Internal Error",
                                          "Invalid search filter '"+
                                          theSearchExpression+
                                          "'. Parsing error near column "+
                                          currentPos
                                          );
                  }

                  pos = getPredicateStart(theSearchExpression,currentPos);
               }
               
               m_steps.add(new SearchStep(
                                          7,
                                          searchFilter
                                          ));
            }
            else {
               
               // Stops at a character that starts no step. The text from here on is checked after
               // the loop.
               break;
            }
         }
      }
      else {
         
         //
         // This is a single step search expression.
         // So we only do the object by ID search.
         //
         
         m_steps.add(new SearchStep(
                                    7,
                                    null
                                    ));
      }

      // Trailing spaces are allowed. Any other remaining text, including the character that
      // stopped the loop, is rejected.
      currentPos = skipWhitespaces(theSearchExpression,currentPos);
      
      if ( currentPos != theSearchExpression.length() ) {
         
         throw new UnrecoverableException(
                              "Internal Error",
                              "Invalid search filter '"+
                              theSearchExpression+
                              "'. Parsing error near column "+
                              currentPos
                              );
      }
   }


   private ISearchFilter parseSearchFilter(
                            String theSearchFilter,
                            int    theStartPos
                            )
      throws UnrecoverableException
   {
      ISearchFilter searchFilter = null;
      
      if ( (theSearchFilter != null) &&
           (theSearchFilter.length() > 0) ) {
         
         int currentPos = skipWhitespaces(theSearchFilter,theStartPos);
         
         // Only spaces from theStartPos to the end leaves the result null.
         if ( (currentPos >= theStartPos) &&
              (currentPos < theSearchFilter.length()) ) {
            
            if ( theSearchFilter.charAt(currentPos) == '@' ) {
       
               //
               // This is a comparison expression.
               //
               
               String operator     = null;
               String propertyName = null;
               StringBuffer constraint = new StringBuffer();
               
               //
               // Property Name
               //
               
               int pos = currentPos;
               
               // The property name keeps its leading '@', as in "@mail".
               int endOfToken = getAttribute(theSearchFilter,pos);
               
               propertyName = theSearchFilter.substring(pos,endOfToken);
               
               pos = skipWhitespaces(theSearchFilter,endOfToken);
               
               if ( pos != -1 ) {
                  
                  currentPos = pos;
                  
                  //
                  // Operator
                  //
                  
                  pos = currentPos;
                  
                  // A missing operator leaves endOfToken equal to pos, which gives an empty
                  // operator string.
                  endOfToken = getRelationalOperator(theSearchFilter,pos);
                  
                  if ( endOfToken != -1 ) {
                     
                     operator = theSearchFilter.substring(pos,endOfToken);
                     
                     pos = skipWhitespaces(theSearchFilter,endOfToken);
                     
                     if ( pos != -1 ) {

                        currentPos = pos;
                        
                        // The compared value must be a delimited literal, so numbers must be
                        // quoted as well. Anything else throws from parseQuotedValue.
                        pos = parseQuotedValue(theSearchFilter,currentPos,constraint);
                        
                        if ( pos != -1 ) {
                           
                           currentPos = pos;
                           
                           //
                           // TBD: Check if we have operator
                           //
                           searchFilter = new SearchFilterRelationalExpression(
                                                                 operator,
                                                                 propertyName,
                                                                 constraint.toString()
                                                                 );

                           // Non-space text after the value means a chained condition follows.
                           pos = skipWhitespaces(theSearchFilter,currentPos);
                           
                           if ( pos < theSearchFilter.length() ) {

                              currentPos = pos;
                              
                              // The connective is whatever run of non-whitespace characters comes
                              // next. It is not checked here and is passed on as it stands.
                              pos = getEndOfToken(theSearchFilter,currentPos);
                              
                              operator = theSearchFilter.substring(currentPos,pos);
                              
                              currentPos = pos;
                              
                              // The recursion continues in the same string from just after the
                              // connective, so positions stay relative to this predicate text.
                              ISearchFilter subSearchFilter = parseSearchFilter(theSearchFilter,currentPos);
                              
                              searchFilter = new SearchFilterConditionalExpression(
                                                                  operator,
                                                                  new ISearchFilter[] {searchFilter,subSearchFilter}
                                                                  );
                           }
                        }
                        else {

                           throw new UnrecoverableException(
                                                "Internal Error",
                                                "Invalid search filter '"+
                                                theSearchFilter+
                                                "' : syntax error near pos "+
                                                currentPos
                                                );
                        }
                     }
                     else {
                        
                        throw new UnrecoverableException(
                                             "Internal Error",
                                             "Invalid search filter '"+
                                             theSearchFilter+
                                             "' : syntax error near pos "+
                                             currentPos
                                             );
                     }
                  }
                  else {
                     
                     throw new UnrecoverableException(
                                          "Internal Error",
                                          "Invalid search filter '"+
                                          theSearchFilter+
                                          "' : syntax error near pos "+
                                          currentPos
                                          );
                  }
               }
               else {
                  
                  throw new UnrecoverableException(
                                       "Internal Error",
                                       "Invalid search filter '"+
                                       theSearchFilter+
                                       "' : syntax error near pos "+
                                       currentPos
                                       );
               }
            }
            else {

               // Any start other than '@' is treated as a function call.
               String functionName = null;
               Vector parameters   = null;
               
               //
               // This is a call to a search function.
               //

               int pos = theSearchFilter.indexOf('(',currentPos);
               
               // Text without '(' cannot be a call and is rejected.
               if ( pos > 0 ) {
                  
                  // The name is the raw text up to '(', so spaces before '(' stay part of the
                  // name.
                  functionName = theSearchFilter.substring(currentPos,pos);
                  
                  currentPos = pos + 1;

                  // pos2 is used only to check that some ')' follows and whether the list is
                  // empty. The parameter loop finds the real end, so a ')' inside a quoted
                  // argument does not end the list.
                  int pos2 = theSearchFilter.indexOf(')',currentPos);
                  
                  if ( pos2 >= 0 ) {
                  
                     // For "f()" no parameter vector is created, so parms stays null.
                     if ( currentPos != pos2 ) {
                        
                        parameters = new Vector();
                     
                        boolean done = false;
                        
                        do {
                           currentPos = skipWhitespaces(theSearchFilter,currentPos);
                           
                           // Each argument is either an @attribute reference, kept with its '@',
                           // or a delimited literal. "f(@a, 'x')" yields the arguments "@a" and
                           // "x".
                           if ( theSearchFilter.charAt(currentPos) == '@' ) {

                              pos = getAttribute(theSearchFilter,currentPos);

                              String value = theSearchFilter.substring(currentPos,pos).trim();
                              
                              parameters.add(value);
                           }
                           else {
                           
                              StringBuffer value = new StringBuffer();
                              
                              pos = parseQuotedValue(theSearchFilter,currentPos,value);
                              
                              parameters.add(value.toString());
                           }
                           
                           currentPos = skipWhitespaces(theSearchFilter,pos);
                           
                           // A comma continues the list. Any other character ends it, and that
                           // character must be ')'.
                           if ( theSearchFilter.charAt(currentPos) == ',' ) {
                              
                              done = false;
                              
                              currentPos += 1; 
                           }
                           else {
                              
                              done = true;
                           }
                        } while ( !done );
                     }
                     
                     // After the parameter loop, currentPos points at the character that ended the
                     // list, or just past '(' for an empty list.
                     if ( theSearchFilter.charAt(currentPos) == ')' ) {

                        currentPos += 1;
                        
                        String[] parms = null;
       
                        if ( parameters != null ) {
                           
                           if ( parameters.size() > 0 ) {

                              parms = new String[parameters.size()];
                              
                              parameters.toArray(parms);
                           }
                        }
                        
                        searchFilter = new SearchFilterFunctionCall(
                                                       functionName,
                                                       parms
                                                       );

                        // A connective word and a further filter may follow the call, handled the
                        // same way as after a comparison.
                        currentPos = skipWhitespaces(theSearchFilter,currentPos);
                        
                        if ( currentPos < theSearchFilter.length() ) {

                           int endOfToken = getEndOfToken(theSearchFilter,currentPos);
                           
                           String operator = theSearchFilter.substring(currentPos,endOfToken);
                           
                           currentPos = endOfToken;
                           
                           ISearchFilter subSearchFilter = parseSearchFilter(theSearchFilter,currentPos);
                           
                           searchFilter = new SearchFilterConditionalExpression(
                                                               operator,
                                                               new ISearchFilter[] {searchFilter,subSearchFilter}
                                                               );
                        }
                        
                     }
                     else {

                        throw new UnrecoverableException(
                                             "Internal Error",
                                             "Invalid search filter '"+
                                             theSearchFilter+
                                             "' : syntax error near pos "+
                                             currentPos
                                             );
                     }

                  }
                  else {
                     
                     throw new UnrecoverableException(
                                          "Internal Error",
                                          "Invalid search filter '"+
                                          theSearchFilter+
                                          "' : syntax error near pos "+
                                          currentPos
                                          );
                  }
               }
               else {
                  
                  throw new UnrecoverableException(
                                       "Internal Error",
                                       "Invalid search filter '"+
                                       theSearchFilter+
                                       "' : syntax error near pos "+
                                       currentPos
                                       );
               }
            }
         }
      }
      
      // The result is null only when the input was null, empty or blank from theStartPos. Every
      // other failure throws.
      return searchFilter;
   }
}
