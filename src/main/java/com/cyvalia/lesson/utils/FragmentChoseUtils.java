/*
 * Maps question-template and picture-book state strings to newly created fragment instances, and
 * holds static text helpers that prepare question titles for display. The four selector methods
 * each walk an if/else chain of exact string comparisons against QueTemplTypeEnum names or fixed
 * literals, and return a fresh fragment for the first match. getPicsFragment always falls back to
 * one of its two fragments, while the other three return null when nothing matches. The Replace
 * methods rewrite placeholder markers from PotailEnum, or @@ markers, into display text or markup,
 * and the size helpers pick a TextView font size from the title's character count. No fields are
 * kept, so the methods can be called in any order.
 */
package com.cyvalia.lesson.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.widget.TextView;

import com.cyvalia.common.R;
import com.cyvalia.common.constant.PotailEnum;
import com.cyvalia.common.enumType.QueTemplTypeEnum;
import com.cyvalia.lesson.activity.picfragment.GlyContentFragment;
import com.cyvalia.lesson.activity.picfragment.GlyLastFragment;
import com.cyvalia.lesson.activity.picfragment.GlyListFragment;
import com.cyvalia.lesson.activity.picfragment.GlyPlayAllFragment;
import com.cyvalia.lesson.activity.picfragment.GlyPlayFragment;
import com.cyvalia.lesson.activity.picfragment.GlyPonunFragment;
import com.cyvalia.lesson.activity.picfragment.GlyQuestionFragment;
import com.cyvalia.lesson.activity.picfragment.PicBaseFragment;
import com.cyvalia.lesson.fragment.BaseFragment;
import com.cyvalia.lesson.fragment.BasisQTFragment;
import com.cyvalia.lesson.fragment.lesson.QT2101Fragment;
import com.cyvalia.lesson.fragment.lesson.QT2102Fragment;
import com.cyvalia.lesson.fragment.lesson.QT2201Fragment;
import com.cyvalia.lesson.fragment.lesson.QT2202Fragment;
import com.cyvalia.lesson.fragment.lesson.QTEva2300Fragment;
import com.cyvalia.lesson.fragment.lesson.QTEva2301Fragment;
import com.cyvalia.lesson.fragment.lesson.QTEva3102Fragment;
import com.cyvalia.lesson.fragment.lesson.QTEva3302Fragment;
import com.cyvalia.lesson.fragment.lesson.QTEva3402Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2202Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2203Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2204Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2206Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2207Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2208Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2209Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2211Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2212Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2213Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2214Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2215Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2216Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2218Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2221Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2222Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2223Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2224Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2225Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2226Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2233Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2234Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2235Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2237Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2238Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2240Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2241Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2242Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2243Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2244Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2245Fragment;
import com.cyvalia.lesson.fragment.opw.QTEva2246Fragment;
import com.cyvalia.lesson.fragment.opw.QTEvaQT2247Fragment;
import com.cyvalia.lesson.fragment.opw.QTEvaQT2248Fragment;
import com.cyvalia.lesson.fragment.qt.ChooseFragment;
import com.cyvalia.lesson.fragment.qt.FillBlanksFrgment;
import com.cyvalia.lesson.fragment.qt.QTEighteenFragment;
import com.cyvalia.lesson.fragment.qt.QTFiveFragment;
import com.cyvalia.lesson.fragment.qt.QTFortyFourFragment;
import com.cyvalia.lesson.fragment.qt.QTFortyOneFragment;
import com.cyvalia.lesson.fragment.qt.QTFortyThreeFragment;
import com.cyvalia.lesson.fragment.qt.QTFourFragment;
import com.cyvalia.lesson.fragment.qt.QTFourtyTwoFragment;
import com.cyvalia.lesson.fragment.qt.QTNineFragment;
import com.cyvalia.lesson.fragment.qt.QTNineteenFragment;
import com.cyvalia.lesson.fragment.qt.QTOneFragment;
import com.cyvalia.lesson.fragment.qt.QTSixFragment;
import com.cyvalia.lesson.fragment.qt.QTTenFragment;
import com.cyvalia.lesson.fragment.qt.QTThirtyFourFragment;
import com.cyvalia.lesson.fragment.qt.QTThirtyFragment;
import com.cyvalia.lesson.fragment.qt.QTThirtySevenFragment;
import com.cyvalia.lesson.fragment.qt.QTThirtyThreeFragment;
import com.cyvalia.lesson.fragment.qt.QTThreeFragment;
import com.cyvalia.lesson.fragment.qt.QTTwelveFragment;
import com.cyvalia.lesson.fragment.qt.QTTwentyFragment;
import com.cyvalia.lesson.fragment.qt.QTTwentySevenFragment;
import com.cyvalia.lesson.fragment.qt.QTTwentySixFragment;
import com.cyvalia.lesson.fragment.qt.QTTwentyThreeFragment;
import com.cyvalia.lesson.fragment.qt.QTTwentyfourFragment;
import com.cyvalia.lesson.fragment.qt.QTTwoFragment;

/**
 * Picks question template fragments and provides text replacement helpers.
 */

public class FragmentChoseUtils {
    /**
     * Picks the fragment for a question template type.
     * @param qtState   template type name
     * @return          fragment, or null for an unknown type
     */
    public static BaseFragment getFragment(String qtState){
        // Stays null unless a branch below matches, so callers must check the result before using
        // it.
        BaseFragment fragment =null;
        // qtState must be non-null, since every test calls equals on it. Branches are tried top to
        // bottom and the first match wins, so one fragment class can serve several template names:
        // ONEFRAGMENT and TWENTYTWOFRAGMENT both yield a new QTOneFragment.
        if (qtState.equals(QueTemplTypeEnum.ONEFRAGMENT.getName())|| qtState.equals(QueTemplTypeEnum.TWENTYTWOFRAGMENT.getName()))
          fragment = new QTOneFragment();
        else  if (qtState.equals(QueTemplTypeEnum.TWOFRAGMENT.getName())|| qtState.equals(QueTemplTypeEnum.TWENTYNINEFRAGMENT.getName()))
          fragment = new QTTwoFragment();
        else if (qtState.equals(QueTemplTypeEnum.THREEFRAGMENT.getName()))
            fragment = new QTThreeFragment();
        else if (qtState.equals(QueTemplTypeEnum.FOURFRAGMENT.getName()))
            fragment = new QTFourFragment();
        else if (qtState.equals(QueTemplTypeEnum.FIVEFRAGMENT.getName())|| qtState.equals(QueTemplTypeEnum.SEVENFRAGMENT.getName()))
            fragment = new QTFiveFragment();
        else if (qtState.equals(QueTemplTypeEnum.SIXFRAGMENT.getName())|| qtState.equals(QueTemplTypeEnum.EIGHTFRAGMENT.getName()))
            fragment = new QTSixFragment();
        else if (qtState.equals(QueTemplTypeEnum.NINEFRAGMENT.getName()))
            fragment = new QTNineFragment();
        else if (qtState.equals(QueTemplTypeEnum.TENFRAGMENT.getName()))
            fragment = new QTTenFragment();
        else if (qtState.equals(QueTemplTypeEnum.ELEVENFRAGMENT.getName())||qtState.equals(QueTemplTypeEnum.TWELVEFRAGMENT.getName())||qtState.equals(QueTemplTypeEnum.THIRTEENFRAGMENT.getName()))
            fragment = new QTTwelveFragment();
        else if ( qtState.equals(QueTemplTypeEnum.EIGHTEENFRAGMENT.getName()))
            fragment = new QTEighteenFragment();
        else if (qtState.equals(QueTemplTypeEnum.NINETEENFRAGMENT.getName()))
            fragment = new QTNineteenFragment();
        else if (qtState.equals(QueTemplTypeEnum.TWENTYFRAGMENT.getName())| qtState.equals(QueTemplTypeEnum.TWENTYONEFRAGMENT.getName()))
            fragment = new QTTwentyFragment();
        else if (qtState.equals(QueTemplTypeEnum.TWENTYFOURFRAGMENT.getName()))
            fragment = new QTTwentyfourFragment();
        else if (qtState.equals(QueTemplTypeEnum.TWENTYSIXFRAGMENT.getName()))
            fragment = new QTTwentySixFragment();
        else if (qtState.equals(QueTemplTypeEnum.TWENTYSEVENFRAGMENT.getName()))
            fragment = new QTTwentySevenFragment();
        else if (qtState.equals(QueTemplTypeEnum.TWENTYEIGHTFRAGMENT.getName()))
            fragment = new QTTwentySevenFragment();
        else if (qtState.equals(QueTemplTypeEnum.TWENTYTHREEFRAGMENT.getName()))
            fragment = new QTTwentyThreeFragment();
        else if (qtState.equals(QueTemplTypeEnum.THIRTYFRAGMENT.getName())||qtState.equals(QueTemplTypeEnum.THIRTYONFRAGMENT.getName())||qtState.equals(QueTemplTypeEnum.THIRTYTWOFRAGMENT.getName()))
            fragment = new QTThirtyFragment();
        else if (qtState.equals(QueTemplTypeEnum.THIRTYTHREEFRAGMENT.getName())||qtState.equals(QueTemplTypeEnum.QTFORTYSEVENFRAGMENT.getName()))
            fragment = new QTThirtyThreeFragment();
        else if (qtState.equals(QueTemplTypeEnum.THIRTYFOURFRAGMENT.getName()))
            fragment = new QTThirtyFourFragment();
        else if (qtState.equals(QueTemplTypeEnum.THIRTYSEVENFRAGMENT.getName())||qtState.equals(QueTemplTypeEnum.THIRTYEIGHTFRAGMENT.getName()))
            fragment = new QTThirtySevenFragment();
        else if (qtState.equals(QueTemplTypeEnum.FORTYONEFRAGMENT.getName())||qtState.equals(QueTemplTypeEnum.THIRTYSIXFRAGMENT.getName())|| qtState.equals(QueTemplTypeEnum.THIRTYNINEFRAGMENT.getName())||qtState.equals(QueTemplTypeEnum.THIRTYFIVEFRAGMENT.getName()))
            fragment = new QTFortyOneFragment();
        else if (qtState.equals(QueTemplTypeEnum.QTFORTYTHREEFRAGMENT.getName()))
           fragment = new QTFortyThreeFragment();
        else if (qtState.equals(QueTemplTypeEnum.QTFORTYTWOFRAGMENT.getName()))
            fragment = new QTFourtyTwoFragment();
        else if (qtState.equals(QueTemplTypeEnum.QTFORTYFOURFRAGMENT.getName())||qtState.equals(QueTemplTypeEnum.QTFORTYFIVERAGMENT.getName())||qtState.equals(QueTemplTypeEnum.QTFORTYSIXFRAGMENT.getName()))
            fragment = new QTFortyFourFragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2101.getName()))
            fragment=new QT2101Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2102.getName()))
            fragment=new QT2102Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2201.getName()))
            fragment=new QT2201Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2202.getName()))
            fragment=new QT2202Fragment();


        // Every match builds a new instance, so two calls with the same name never share a
        // fragment; an unlisted name returns null.
        return fragment;
    }
    /**
     * Picks a choice or fill-in-the-blanks fragment.
     */
    public static BaseFragment getPicsFragment(String vcState, String questionType){
        BaseFragment fragment = null;
        // The template name is checked before questionType. A vcState of QT2101 always gives
        // ChooseFragment and QT2220 always gives FillBlanksFrgment, whatever questionType holds.
        // questionType is only read, and so only needs to be non-null, when neither name matches.
        if (vcState.equals(QueTemplTypeEnum.QT2101.getName()))
            fragment = new ChooseFragment();
        else if (vcState.equals(QueTemplTypeEnum.QT2220.getName()))
            fragment = new FillBlanksFrgment();
        else if (questionType.equals("\u9009\u62e9\u9898"))
            fragment = new ChooseFragment();
        else {
            // Any other questionType, including one that merely resembles the choice literal,
            // falls through to fill-in-the-blanks, so this method has no null result.
            fragment = new FillBlanksFrgment();
        }
        return fragment;
    }
    /**
     * Picks the control mode fragment for a question template type.
     */
    public static BasisQTFragment getControlFragment(String qtState){
        BasisQTFragment fragment = null;

        // Uses the same first-match chain as getFragment but builds the evaluation fragments. Some
        // plain template names are routed here too: FOURFRAGMENT and TWOFRAGMENT both give
        // QTEva2206Fragment, QT2101 gives QTEva2242Fragment and QT2102 gives QTEva2241Fragment.
        if (qtState.equals(QueTemplTypeEnum.QT2202.getName()))
            fragment = new QTEva2202Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2203.getName()))
            fragment = new QTEva2203Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2204.getName())||qtState.equals(QueTemplTypeEnum.QT2210.getName()))
            fragment = new QTEva2204Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2206.getName()) || qtState.equals(QueTemplTypeEnum.FOURFRAGMENT.getName())||qtState.equals(QueTemplTypeEnum.TWOFRAGMENT.getName()))
            fragment = new QTEva2206Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2207.getName()))
            fragment = new QTEva2207Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2208.getName()))
            fragment = new QTEva2208Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2216.getName()))
            fragment = new QTEva2216Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2209.getName()))
            fragment = new QTEva2209Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2211.getName())||qtState.equals(QueTemplTypeEnum.FIVEFRAGMENT.getName())||qtState.equals(QueTemplTypeEnum.SEVENFRAGMENT.getName())||qtState.equals(QueTemplTypeEnum.TWENTYTWOFRAGMENT.getName()))
            fragment = new QTEva2211Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2212.getName()))
            fragment = new QTEva2212Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2213.getName()))
            fragment = new QTEva2213Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2221.getName())||qtState.equals(QueTemplTypeEnum.THIRTYFRAGMENT.getName())||qtState.equals(QueTemplTypeEnum.THIRTYONFRAGMENT.getName()))
            fragment = new QTEva2221Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2214.getName()))
            fragment = new QTEva2214Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2215.getName())||qtState.equals(QueTemplTypeEnum.EIGHTEENFRAGMENT.getName())||qtState.equals(QueTemplTypeEnum.NINETEENFRAGMENT.getName())||qtState.equals(QueTemplTypeEnum.TWENTYSEVENFRAGMENT.getName()))
            fragment = new QTEva2215Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2218.getName()))
            fragment = new QTEva2218Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2222.getName()))
            fragment = new QTEva2222Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2223.getName()))
            fragment = new QTEva2223Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2224.getName()))
            fragment = new QTEva2224Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2225.getName()))
            fragment = new QTEva2225Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2226.getName()))
            fragment = new QTEva2226Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2233.getName()))
            fragment = new QTEva2233Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2234.getName()))
            fragment = new QTEva2234Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2235.getName()))
            fragment = new QTEva2235Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2237.getName()))
            fragment = new QTEva2237Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2238.getName()))
            fragment = new QTEva2238Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2240.getName()))
            fragment = new QTEva2240Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2241.getName())||qtState.equals(QueTemplTypeEnum.QT2102.getName()))
            fragment = new QTEva2241Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2101.getName()) || qtState.equals(QueTemplTypeEnum.TWENTYNINEFRAGMENT.getName()))
            fragment = new QTEva2242Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2243.getName()))
            fragment = new QTEva2243Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2244.getName()))
            fragment = new QTEva2244Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT3102.getName()))
            fragment = new QTEva3102Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT3302.getName()))
            fragment = new QTEva3302Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT3402.getName()))
            fragment = new QTEva3402Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2245.getName()))
            fragment = new QTEva2245Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2246.getName()))
            fragment = new QTEva2246Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2247.getName()))
            fragment = new QTEvaQT2247Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2248.getName()))
            fragment = new QTEvaQT2248Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2300.getName()))
            fragment = new QTEva2300Fragment();
        else if (qtState.equals(QueTemplTypeEnum.QT2301.getName()))
            fragment = new QTEva2301Fragment();

        // Null for any name not listed above. qtState itself must be non-null, or the first equals
        // call throws NullPointerException.
        return fragment;
    }

    /**
     * Picks the picture book fragment for a page state.
     */
    public static PicBaseFragment getPicFragment(String vcState){
        PicBaseFragment fragment = null;
        // Because the inner if has no braces, this guard covers the whole else-if chain beneath
        // it. A null or empty vcState skips every comparison and returns null instead of throwing.
        if (vcState != null && !vcState.isEmpty())
            if (vcState.equals("PictureBookTypeHomePage"))
                fragment = new GlyListFragment();
            else if (vcState.equals("PictureBookTypeWord"))
                fragment = new GlyContentFragment();
            else if (vcState.equals("PictureBookTypeVoicePlay"))
                fragment = new GlyPlayFragment();
            else if (vcState.equals("PictureBookTypeVoicePonun"))
                fragment = new GlyPonunFragment();
            else if (vcState.equals("PictureBookTypeMusic"))
                fragment = new GlyPlayAllFragment();
            else if (vcState.equals("PictureBookTypeWorkTitle"))
                fragment = new GlyQuestionFragment();
            else if (vcState.equals("PicDetailLast"))
                fragment = new GlyLastFragment();
        // Matching is exact and case-sensitive, so an unlisted or differently cased state, such as
        // "picdetaillast", yields null.
        return fragment;
    }
    /**
     * Replaces space and line feed placeholders.
     */
    public static String ReplaceString(String title){
        // String.replace swaps every literal occurrence of the SPACE placeholder without treating
        // it as a regex. A null title throws NullPointerException here.
        String newtitle= title.replace(PotailEnum.SPACE.getOldPatail(), PotailEnum.SPACE.getNewPatail());
        // This step runs on the text the space step already produced. The order only matters if
        // one placeholder's replacement text contains the other's marker.
        newtitle= newtitle.replace(PotailEnum.LINEFEED.getOldPatail(), PotailEnum.LINEFEED.getNewPatail());
        return newtitle;
    }
    /**
     * Replaces color tag placeholders (regex patterns).
     */
    public static String ReplaceStringColor(String title){
        // Unlike the neighbouring methods, replaceAll treats the stored old value as a regular
        // expression and the new value as a replacement string. As a result, regex metacharacters
        // in the first and $ or backslashes in the second are interpreted rather than copied.
        String newtitle= title.replaceAll(PotailEnum.COLORREPACELEFT.getOldPatail(), PotailEnum.COLORREPACELEFT.getNewPatail());
        // The closing tag pattern is applied second, to the output of the opening tag step, with
        // the same regex rules.
        newtitle= newtitle.replaceAll(PotailEnum.COLORREPACERIGHT.getOldPatail(), PotailEnum.COLORREPACERIGHT.getNewPatail());
        return newtitle;
    }
    /**
     * Replaces space and line feed placeholders.
     */
    public static String ReplaceStringes(String title){
        // Does the same as ReplaceString but with the SPACEES placeholder pair, then the same
        // LINEFEED step.
        String newtitle= title.replace(PotailEnum.SPACEES.getOldPatail(), PotailEnum.SPACEES.getNewPatail());
        newtitle= newtitle.replace(PotailEnum.LINEFEED.getOldPatail(), PotailEnum.LINEFEED.getNewPatail());
        return newtitle;
    }
    /**
     * Replaces space and line feed placeholders.
     */
    public static String ReplaceStrings(String title){
        // Same two-step shape, this time with the SPACES placeholder pair, followed by the shared
        // LINEFEED replacement.
        String newtitle= title.replace(PotailEnum.SPACES.getOldPatail(), PotailEnum.SPACES.getNewPatail());
        newtitle= newtitle.replace(PotailEnum.LINEFEED.getOldPatail(), PotailEnum.LINEFEED.getNewPatail());
        return newtitle;
    }

    public static String ReplaceStringbyText(String title){
        // Looks for the SPACEES placeholder but substitutes the SPACEESS replacement text. Unlike
        // ReplaceStringes, it leaves line feed placeholders untouched.
        String newtitle= title.replace(PotailEnum.SPACEES.getOldPatail(), PotailEnum.SPACEESS.getNewPatail());
        return newtitle;
    }
    /**
     * Replaces star and line feed placeholders.
     */
    public static String ReplaceStringsSpark(String title){
        // The SPACESPARK placeholder is replaced literally first, then the shared LINEFEED step
        // runs on the result.
        String newtitle= title.replace(PotailEnum.SPACESPARK.getOldPatail(), PotailEnum.SPACESPARK.getNewPatail());
        newtitle= newtitle.replace(PotailEnum.LINEFEED.getOldPatail(), PotailEnum.LINEFEED.getNewPatail());
        return newtitle;
    }

    /**
     * Replaces bold tag placeholders.
     */
    public static String ReplaceStringsBold(String title){
        // The opening bold marker and then the closing one are each replaced literally. An
        // unpaired marker is still converted on its own, because the two steps do not look at each
        // other.
        String newtitle= title.replace(PotailEnum.OVERSTRIKING.getOldPatail(), PotailEnum.OVERSTRIKING.getNewPatail());
        newtitle= newtitle.replace(PotailEnum.OVERSTRIKED.getOldPatail(), PotailEnum.OVERSTRIKED.getNewPatail());
        return newtitle;
    }

    /**
     * Turns @@text@@ into underlined text and line breaks into &lt;br&gt;.
     */
    public static String ReplaceStringsUnderLine(String title){
        // The lazy group makes each @@ pair close at the nearest following @@, so "@@a@@ and
        // @@b@@" becomes two underlined spans instead of one. Because the dot does not match a
        // newline, a pair split across lines is left as is, and so is an empty "@@@@", since at
        // least one character is required.
        String newtitle= title.replaceAll("@@(.+?)@@","<font><u>$1</u></font>");
        // Newlines are converted only after the underline step. For example, "@@cat@@\nend"
        // becomes "<font><u>cat</u></font><br>end".
        newtitle= newtitle.replaceAll("\n","<br>");
        return newtitle;
    }

    /**
     * Resets the player if there is one.
     */
    public static void stopPlay(MediaPlayer mPlayer) {
        // A null player is a no-op, so callers may pass a player that was never created.
        if (mPlayer==null){
            return;
        }
        // MediaPlayer.reset returns the player to its idle state. A data source must be set and
        // prepared again before it can play.
        mPlayer.reset();
    }
    // Counts the spaces in the text, at least 1
    public static int getTextCount(String title) {
        // Holds the count of plain spaces found so far.
        int TextCount = 0;
        String text = title;
        for (int i = 0; i < text.length(); i++) {
            // Only the ASCII space (code 32) counts; tabs, newlines and non-breaking spaces are
            // ignored. For example, "a b c" counts 2.
            if (text.charAt(i) == (char) 32) {
                TextCount = TextCount + 1;
            }
        }
        // Zero spaces is raised to 1, so the result is never below 1. A text with no spaces and a
        // text with exactly one space both return 1.
        if (TextCount==0){
            TextCount=1;
        }
        // A null title throws NullPointerException at the length call, before this point is
        // reached.
        return TextCount;
    }
    // Sets the text size by text length
    public static void setTextSizes(String title, TextView textView, Context context) {
        // Length counts UTF-16 chars, so a character outside the Basic Multilingual Plane adds 2.
        int length = title.length();
        // The bands are upper-exclusive: lengths 0 to 9 get 36, 10 to 19 get 31, and so on. A
        // 25-character title lands in the under-30 band and gets 25.
        if (length < 10) {
            // The single-argument setTextSize interprets the value in scaled pixels (sp), so the
            // user's font scale setting also applies.
            textView.setTextSize(36f);
        } else if (length < 20) {
            textView.setTextSize(31f);
        } else if (length < 30) {
            textView.setTextSize(25f);
        } else if (length < 60) {
            textView.setTextSize(20f);
        } else if (length < 100) {
            textView.setTextSize(15f);
        } else {
            // Any title of 100 or more characters gets the smallest size here; there is no further
            // step down.
            textView.setTextSize(12f);
        }
    }

    /**
     * 调整标题字体大小，单独设置
     */
    public static void setTextSizeSS(String title, TextView textView, Context con) {
        // Unlike setTextSizes, the first band here is inclusive, so a 10-character title gets
        // dp_35 rather than the second band.
        int length = title.length();
        con.getResources().getDimension(R.dimen.dp_35);
        if (length <= 10) {
            // getDimension already returns pixels for the current display. Passing COMPLEX_UNIT_PX
            // keeps setTextSize from scaling the value a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, con.getResources().getDimension(R.dimen.dp_35));
        } else if (length < 20) {
            // Lengths 11 to 19 land here; each following band is upper-exclusive in the same way
            // as setTextSizes.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, con.getResources().getDimension(R.dimen.dp_31));
        } else if (length < 30) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, con.getResources().getDimension(R.dimen.dp_25));
        } else if (length < 60) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, con.getResources().getDimension(R.dimen.dp_20));
        } else if (length < 100) {
            // Lengths 60 to 99 use dp_15. This method has one more band than setTextSizes before
            // reaching its smallest size.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, con.getResources().getDimension(R.dimen.dp_15));
        } else if (length < 130) {
            // Lengths 100 to 129 use dp_12, and anything longer falls to dp_10 below.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, con.getResources().getDimension(R.dimen.dp_12));
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, con.getResources().getDimension(R.dimen.dp_10));
        }
    }

    /**
     * 调整标题字体大小，单独设置
     */
    public static void setTextSizeAnser(String title, TextView textView, Context con) {
        int length = title.length();
        con.getResources().getDimension(R.dimen.dp_40);
        // Titles of 1 to 3 characters get the largest size. For example, "ab" has length 2 and
        // uses dp_40.
        if (1<=length&& length <=3) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, con.getResources().getDimension(R.dimen.dp_40));
        } else if (length > 3) {
            // Any title of 4 or more characters gets dp_25, whatever its length, so no further
            // step down happens for long answers.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, con.getResources().getDimension(R.dimen.dp_25));
        } else {
            // A length cannot be negative, so this branch is reached only for an empty title,
            // which gets dp_16.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, con.getResources().getDimension(R.dimen.dp_16));
        }
    }


}
