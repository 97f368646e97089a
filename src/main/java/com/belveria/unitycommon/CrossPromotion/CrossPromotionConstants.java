/*
 * Lists the package ids of the sibling apps that share cross-promotion data; CrossPromotionUtil
 * walks this array, keeping the running app's own id and any others reported as installed.
 */
package com.belveria.unitycommon.CrossPromotion;

public class CrossPromotionConstants {
    public static String[] CrossPromotionPackageIds = {
        "com.belveria.fruitmergedrop",
        "com.belveria.hexmatch",
        "com.belveria.paradisematch.onet",
        "com.belveria.wordsearchjigsaw",
        "com.belveria.shikakumaster",
        "com.belveria.puzzlepopballoon3d",
        "com.belveria.sticker.color.book",
        "com.belveria.math.puzzle.games.crossmath.number.free",
        "com.belveria.bird.rescue.jam.sort.puzzle",
        "com.belveria.grill.master.sort.food.games.cooking.match.puzzle",
        "com.belveria.cozy.finds.hidden.objects"
    };
}
