/*
 * Parses one parameter exclusion rule from a JSON object into mutable holders. The outer rule
 * keeps a logic string, a priority, an AbExcludeInfo read from "exclude_info" and a list of
 * AbExcludeCondition read from "conditions". Each level has a static getFromJson that returns null
 * for null input and catches any Throwable, also returning null. A failure inside a nested parse
 * therefore shows up as a null field or a null list, not as an exception to the caller.
 */
package com.drarania.abcenter.model.v6;

import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *排斥参数规则
 */
public class AbParamExcludeRule {
    private String logic;
    private AbExcludeInfo excludeInfo;
    private int priority;
    private List<AbExcludeCondition> excludeConditionList;


    /**
     * Builds one condition per array slot, in order. A slot that is not a JSON object gives null
     * from optJSONObject, which AbExcludeCondition.getFromJson passes back as null, so the list
     * keeps a null entry at that position. Any throwable discards the whole list and returns null.
     */
    private static List<AbExcludeCondition> getAbExcludeConditionListFromJson(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        try {
            List<AbExcludeCondition> list = new ArrayList<>();
            for (int index = 0; index < jsonArray.length(); index++) {
                AbExcludeCondition abExcludeCondition = AbExcludeCondition.getFromJson(jsonArray.optJSONObject(index));
                list.add(abExcludeCondition);
            }
            return list;
        } catch (Throwable ignore) {

        }
        return null;
    }

    public static AbParamExcludeRule getFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            AbParamExcludeRule abParamExcludeRule = new AbParamExcludeRule();
            abParamExcludeRule.setLogic(AbCenterUtil.optString(jsonObject, "logic"));
            // optInt yields 0 when "priority" is missing or not numeric, so an absent priority
            // reads the same as an explicit 0.
            abParamExcludeRule.setPriority(jsonObject.optInt("priority"));
            abParamExcludeRule.setExcludeInfo(AbExcludeInfo.getFromJson(jsonObject.optJSONObject("exclude_info")));
            // A missing "conditions" array gives a null list, not an empty one, so callers must
            // check for null before iterating.
            abParamExcludeRule.setExcludeConditionList(getAbExcludeConditionListFromJson(jsonObject.optJSONArray("conditions")));
            return abParamExcludeRule;
        } catch (Throwable ignore) {

        }
        return null;
    }

    public List<AbExcludeCondition> getExcludeConditionList() {
        return excludeConditionList;
    }

    public AbExcludeInfo getExcludeInfo() {
        return excludeInfo;
    }

    public String getLogic() {
        return logic;
    }

    public int getPriority() {
        return priority;
    }

    public void setExcludeConditionList(List<AbExcludeCondition> excludeConditionList) {
        this.excludeConditionList = excludeConditionList;
    }

    public void setExcludeInfo(AbExcludeInfo excludeInfo) {
        this.excludeInfo = excludeInfo;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }



    public static class AbExcludeCondition {
        private String param;
        private String func;
        private List<Object> args;


        /**
         * Args are taken by AbValue.getArgs from the whole condition object rather than from a
         * named key. If any of the three reads throws, the whole condition becomes null.
         */
        public static AbExcludeCondition getFromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            try {
                AbExcludeCondition abExcludeCondition = new AbExcludeCondition();
                abExcludeCondition.setParam(AbCenterUtil.optString(jsonObject, "param"));
                abExcludeCondition.setFunc(AbCenterUtil.optString(jsonObject, "func"));
                abExcludeCondition.setArgs(AbValue.getArgs(jsonObject));
                return abExcludeCondition;
            } catch (Throwable ignore) {

            }
            return null;
        }

        public List<Object> getArgs() {
            return args;
        }

        public String getFunc() {
            return func;
        }

        public String getParam() {
            return param;
        }

        /**
         * Only the first argument decides the type: args [3, "a"] gives NUMBER, ["3"] gives
         * STRING, and args that CheckUtil reports as null or empty also give STRING.
         */
        public valueType getValueType(){
            if(!CheckUtil.isListNullOrEmpty(args) && args.get(0) instanceof Number){
                return valueType.NUMBER;
            }else{
                return valueType.STRING;
            }
        }


        public void setArgs(List<Object> args) {
            this.args = args;
        }

        public void setFunc(String func) {
            this.func = func;
        }

        public void setParam(String param) {
            this.param = param;
        }

        public enum valueType{
            NUMBER,
            STRING
        }
    }

    public static class AbExcludeInfo {
        private List<String> effectParamKeyList;
        private String effectType;

        /**
         * Returns null for null input or when either read throws. A missing "effect_param_key"
         * array is handed to AbCenterUtil.jsonArrayToStringList as null.
         */
        public static AbExcludeInfo getFromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            try {
                AbExcludeInfo abExcludeInfo = new AbExcludeInfo();
                abExcludeInfo.setEffectType(AbCenterUtil.optString(jsonObject, "effect_type"));
                abExcludeInfo.setEffectParamKeyList(AbCenterUtil.jsonArrayToStringList(jsonObject.optJSONArray("effect_param_key")));
                return abExcludeInfo;
            } catch (Throwable ignore) {

            }
            return null;
        }

        public List<String> getEffectParamKeyList() {
            return effectParamKeyList;
        }

        public String getEffectType() {
            return effectType;
        }

        public void setEffectParamKeyList(List<String> effectParamKeyList) {
            this.effectParamKeyList = effectParamKeyList;
        }

        public void setEffectType(String effectType) {
            this.effectType = effectType;
        }
    }
}
