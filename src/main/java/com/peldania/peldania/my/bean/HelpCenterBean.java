/*
 * Parses help-center JSON with Gson into question-and-answer entries grouped under two keys that
 * are also the Java field names, one list of CreditAuditEntity and one of PersonalInfoEntity. Each
 * of the three types offers the same four static parsers: whole string to one object, value under
 * a key to one object, whole string to a list, and value under a key to a list. The keyed parsers
 * read the outer text with org.json, pass the key's value text to Gson, print the stack trace of
 * any JSONException and then return null or an empty list. The getters and setters only read and
 * write fields.
 */
package com.peldania.peldania.my.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpCenterBean {



    // Field names match the JSON keys used by Gson
    private List<CreditAuditEntity> 授信审核;
    private List<PersonalInfoEntity> 个人信息;

    /**
     * Parses the whole string as one object; Gson returns null for null input and throws an
     * unchecked JsonSyntaxException on malformed JSON, which is not caught here.
     */
    public static HelpCenterBean objectFromData(String str) {

        return new Gson().fromJson(str, HelpCenterBean.class);
    }

    /**
     * Parses str with org.json, takes the value under key as text and parses that with Gson; for
     * str {"help":{...}} and key help, the inner object text is what Gson reads. A missing key or
     * a str that is not a JSON object raises JSONException.
     */
    public static HelpCenterBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), HelpCenterBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, so callers of the keyed object parser must check for
        // null.
        return null;
    }

    public static List<HelpCenterBean> arrayHelpCenterBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the ArrayList<HelpCenterBean> element type, which
        // erasure would drop from a plain class literal.
        Type listType = new TypeToken<ArrayList<HelpCenterBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<HelpCenterBean> arrayHelpCenterBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<HelpCenterBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On failure the list variant returns an empty list, unlike the keyed object variant,
        // which returns null.
        return new ArrayList();
    }

    public void set授信审核(List<CreditAuditEntity> 授信审核) {
        this.授信审核 = 授信审核;
    }

    public void set个人信息(List<PersonalInfoEntity> 个人信息) {
        this.个人信息 = 个人信息;
    }

    public List<CreditAuditEntity> get授信审核() {
        return 授信审核;
    }

    public List<PersonalInfoEntity> get个人信息() {
        return 个人信息;
    }

    /**
     * One question-and-answer row with a numeric type, its description and two timestamps;
     * createTime is read as a long, so its JSON value must parse as a long, while updateTime is
     * kept as text.
     */
    public static class PersonalInfoEntity {

        private int id;
        private int type;
        private String typeDesc;
        private String question;
        private String answer;
        private long createTime;
        private String updateTime;

        public static PersonalInfoEntity objectFromData(String str) {

            return new Gson().fromJson(str, PersonalInfoEntity.class);
        }

        /**
         * Same keyed parsing as in HelpCenterBean: null when the key is missing or str is not a
         * JSON object.
         */
        public static PersonalInfoEntity objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson(jsonObject.getString(key), PersonalInfoEntity.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        public static List<PersonalInfoEntity> array个人信息EntityFromData(String str) {

            Type listType = new TypeToken<ArrayList<PersonalInfoEntity>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        /**
         * Returns an empty list instead of null when the outer parse or the key lookup fails.
         */
        public static List<PersonalInfoEntity> array个人信息EntityFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                Type listType = new TypeToken<ArrayList<PersonalInfoEntity>>() {
                }.getType();

                return new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ArrayList();
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setTypeDesc(String typeDesc) {
            this.typeDesc = typeDesc;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getTypeDesc() {
            return typeDesc;
        }

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }
    }

    /**
     * Field for field the same as PersonalInfoEntity; as a separate type, each list in
     * HelpCenterBean deserializes into its own class.
     */
    public static class CreditAuditEntity {

        private int id;
        private int type;
        private String typeDesc;
        private String question;
        private String answer;
        private long createTime;
        private String updateTime;

        public static CreditAuditEntity objectFromData(String str) {

            return new Gson().fromJson(str, CreditAuditEntity.class);
        }

        public static CreditAuditEntity objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson(jsonObject.getString(key), CreditAuditEntity.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        public static List<CreditAuditEntity> array授信审核EntityFromData(String str) {

            Type listType = new TypeToken<ArrayList<CreditAuditEntity>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        /**
         * The key's value must be JSON array text for Gson to build the list; a failed org.json
         * step yields an empty list.
         */
        public static List<CreditAuditEntity> array授信审核EntityFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                Type listType = new TypeToken<ArrayList<CreditAuditEntity>>() {
                }.getType();

                return new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ArrayList();
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setTypeDesc(String typeDesc) {
            this.typeDesc = typeDesc;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getTypeDesc() {
            return typeDesc;
        }

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }
    }
}
