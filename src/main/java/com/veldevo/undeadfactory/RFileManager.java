/*
 * Resolves resource IDs and resource classes by name through reflection on the generated R class
 * of a package given up front. getID and getClass both split a dotted name, load packageName plus
 * the first part, and search that class's public nested classes for the second part; getID then
 * reads the static int field named by the third part. setPackageName must be called first,
 * otherwise each lookup throws NullPointerException, and a missing class, nested class or field is
 * likewise reported as NullPointerException carrying the name.
 */
package com.veldevo.undeadfactory;

import java.lang.reflect.Field;

//SDK 仕様のRクラスを簡単に取得する
public class RFileManager {

    /**
     * Static, so the value is shared by every caller regardless of instance, and stays null until
     * setPackageName runs.
     */
    private static String packageName = null;
    /**
     * Eagerly created single instance returned by get.
     */
    private static RFileManager self = new RFileManager();

    public static RFileManager get(){
        return self;
    }

    public void setPackageName(String pname) {
        packageName = pname;
    }

    private void errorCheck(){
        if(packageName == null) {
            throw new NullPointerException("RFileManager.get().setPackageName(String name) is need call.");
        }
    }


    /**
     * resource名から id を取得する。
     *
     * @param idName : "R.layout.xxx"  "R.id.xxx" "R.menu.xxx" "R.string.xxx" 他…
     * @return int R[layout,id,menu].xxx型
     */
    public int getID(String idName) {

        errorCheck();

        //.（ピリオド）で、小分類、名前で分割
        String[] declarationName = idName.split("\\.");

        //クラスを取得ため、別クラスとして保持
        String classString = declarationName[0];
        // Expects three parts: "R.layout.main" gives classString "R", variableString "layout" and
        // fieldString "main", so the class loaded is packageName + ".R".
        String variableString = declarationName[1];
        String fieldString = declarationName[2];

        try {
            //R[型.名]の名前の型を取得
            Class clazz = Class.forName(
                    packageName + "." + classString);

            if (clazz != null) {

                //型の持つ、クラス、変数でループ
                for (Class internalClazz : clazz.getClasses()) {
                    // getClasses lists public member classes; the first whose simple name matches
                    // is searched, and that search either returns or throws.
                    if (internalClazz.getSimpleName().equals(variableString)) {
                        try {
                            Field field = internalClazz.getField(fieldString);

                            try {
                                // The field is static, so no instance is passed; the value is
                                // unboxed to int.
                                return (int) field.get(null);
                            } catch (IllegalArgumentException e) {
                                throw new IllegalArgumentException("IllegalArgumentException e = " + e);

                            } catch (IllegalAccessException e) {
                                // An access failure and a missing field both surface as
                                // NullPointerException naming the field.
                                e.printStackTrace();
                                throw new NullPointerException(
                                        fieldString + " " + "is not found. NoSuchFieldException");
                            }

                        } catch (NoSuchFieldException e) {
                            throw new NullPointerException(
                                    fieldString + " " + "is not found. NoSuchFieldException e = " + e);
                        }

                    }
                }
            }
        } catch (ClassNotFoundException e) {
            throw new NullPointerException(
                    idName + " " + "is not found. ClassNotFoundException e = " + e);
        }

        // Reached when no nested class has the wanted name.
        throw new NullPointerException(idName + " " + "is not found.");
    }


    /**
     * resource名からクラスを取得する。
     *
     * @param idName : "R.layout"  "R.id" "R.menu" "R.string" 他…
     * @return <T>型
     */
    public <T> Class<T> getClass(String idName) {

        errorCheck();

        //.（ピリオド）で、小分類、名前で分割
        String[] declarationName = idName.split("\\.");

        //クラスを取得ため、別クラスとして保持
        String classString = declarationName[0];
        // Only the first two parts are used, e.g. "R.string" selects the nested class named
        // string.
        String variableString = declarationName[1];

        try {
            //R[型.名]の名前の型を取得
            Class clazz = Class.forName(
                    packageName + "." + classString);

            //内部クラスから名前が一致するものを探す
            for (Class internalClazz : clazz.getClasses()) {
                // The raw class is returned unchecked as Class<T>; the caller chooses T.
                if (internalClazz.getSimpleName().equals(variableString)) {
                    return internalClazz;
                }
            }

        } catch (ClassNotFoundException e) {
            throw new NullPointerException(idName + " is not found. e = " + e);
        }

        throw new NullPointerException(idName + " is not found.");
    }
}
