/*
 * Converts between the app's RuleEngineBean and the Ayla SDK rule objects. encode builds an
 * AylaRule with a Unicode-escaped name, a JSON description, the enabled flag and a DATAPOINT
 * comparison expression, plus one datapoint AylaAction per device property. decode restores the
 * name, image, enabled flag and ALL/ANY mode (the operator between the groups), and keeps the raw
 * expression. decodeCondition and decodeAction later split expression and action strings into
 * string arrays. Devices and
 * properties are looked up through LarkDeviceManager, and any that are not found are skipped
 * without error.
 */
package com.dravitra.larkapp.refactor.smart;

import android.text.TextUtils;
import android.util.Log;

import com.aylanetworks.aylasdk.AylaAction;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.AylaRule;
import com.peltebex.larkcore.api.RuleEngineFunctionInfoResponseBean;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.refactor.Unicode;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineActionBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineActionDeviceBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineConditionBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineConditionDeviceBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

import org.json.JSONObject;

public class RuleEngineCoder {
    /**
     * 对联动规则进行编码，组装成SDK中的AylaRule与AylaAction
     *
     * @return 依次为{@link AylaRule}与AylaAction列表
     */
    public Object[] encode(RuleEngineBean bean) {
        AylaRule rule = new AylaRule();
        //给定联动规则的名称
        rule.setName(Unicode.stringToUnicode(bean.getName()));
        //给定联动规则的描述
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bgImg", bean.getImage());
            // A single timestamp fills both fields, so every encode stamps createdAt equal to
            // updatedAt. A JSON failure is swallowed and leaves the description unset.
            String updatedAt = Long.toString(System.currentTimeMillis());
            jsonObject.put("updatedAt", updatedAt);
            jsonObject.put("createdAt", updatedAt);
            rule.setDescription(jsonObject.toString());
        } catch (Exception e) {
        }

        //给定规则是否已开启
        rule.setEnabled(bean.isEnabled());
        //组装表达式部分

        String expression = encodeExpression(bean.getCondition(), bean.getConditions());
        // encodeExpression below explains the expression format; decode reads the ALL/ANY mode
        // back from this string.
        rule.setExpression(expression);

        //组装设备动作
        List<AylaAction> actions = new ArrayList<>();

        // Only RuleEngineActionDeviceBean entries produce AylaActions; other action kinds add
        // nothing to the list.
        for (RuleEngineActionBean action : bean.getActions()) {
            //对设备类型的场景动作进行特殊化处理
            if (action instanceof RuleEngineActionDeviceBean) {
                RuleEngineActionDeviceBean deviceActionBean = (RuleEngineActionDeviceBean) action;
                String dsn = deviceActionBean.getOtherInfo().getDsn();
                AylaDevice device = LarkDeviceManager.getDevice(dsn);
                // If the device is not known to LarkDeviceManager, all of its properties are
                // dropped from the actions.
                if (device == null) {
                    continue;
                }

                for (RuleEngineFunctionInfoResponseBean.ListBean.PropertiesBean property : deviceActionBean.getOtherInfo().getProperties()) {
                    AylaProperty aylaProperty = device.getProperty(property.getProperty());
                    if (aylaProperty != null) {
                        AylaAction aylaAction = new AylaAction();
                        // A fresh random UUID is used, so encoding the same bean twice gives
                        // actions with different names.
                        aylaAction.setName(UUID.randomUUID().toString());
                        //构建AylaActionParameters的参数
                        AylaAction.AylaActionParameters parameters = new AylaAction.AylaActionParameters();
                        // Only string-typed properties get single quotes. For example, dsn D1 with
                        // power=1 gives "DATAPOINT(D1,power)=1", and mode=auto gives
                        // "DATAPOINT(D1,mode)='auto'". There are no spaces around "=", which is
                        // the form decodeAction parses.
                        String mark = "";
                        if (aylaProperty.getBaseType().equals("string")) {
                            mark = "'";
                        }
                        //按照Action格式设置
                        parameters.datapoint = "DATAPOINT(" + dsn + "," + aylaProperty.getName() + ")=" + mark + property.getValue() + mark;
                        aylaAction.setParameters(parameters);
                        aylaAction.setType(AylaAction.ActionType.Datapoint);
                        actions.add(aylaAction);
                    }
                }
            }
        }
        // Index 0 holds the AylaRule and index 1 the List<AylaAction>, so callers must cast both.
        return new Object[]{rule, actions};
    }

    /**
     * 编码规则中的表达式部分
     *
     * @param conditions 条件列表
     * @return 联动编码字符串
     */
    private String encodeExpression(RuleEngineBean.Condition cond, ArrayList<RuleEngineConditionBean> conditions) {
        // Each condition becomes one parenthesised group, with its properties joined by "&&"
        // inside. Groups are joined by "&&" in ALL mode and by "||" otherwise. For example, two
        // one-property conditions in ALL mode give "(DATAPOINT(D1,temp) > 30) &&
        // (DATAPOINT(D2,mode) == 'auto')". An empty list gives "".
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (RuleEngineConditionBean condition : conditions) {
            String compare = "";
            int groupStart = builder.length();
            builder.append("(");
            if (condition instanceof RuleEngineConditionDeviceBean) {
                RuleEngineConditionDeviceBean deviceConditionBean = (RuleEngineConditionDeviceBean) condition;
                RuleEngineFunctionInfoResponseBean.ListBean functionBean = deviceConditionBean.getOtherInfo();
                AylaDevice device = LarkDeviceManager.getDevice(functionBean.getDsn());
                // A non-device condition, or a device that is not found, leaves an empty group,
                // which is dropped below.
                if (device != null) {
                    int propertyCount = 0;
                    for (RuleEngineFunctionInfoResponseBean.ListBean.PropertiesBean propertiesBean : functionBean.getProperties()) {
                        propertyCount++;
                        AylaProperty aylaProperty = device.getProperty(propertiesBean.getProperty());
                        if (aylaProperty != null) {
                            // Any compare value not listed here, including equality, is written as
                            // "==".
                            switch (deviceConditionBean.getCompare()) {
                                case GREATER:
                                    compare = ">";
                                    break;
                                case GE:
                                    compare = ">=";
                                    break;
                                case LESS:
                                    compare = "<";
                                    break;
                                case LE:
                                    compare = "<=";
                                    break;
                                case DIFFERENT:
                                    compare = "!=";
                                    break;
                                default:
                                    compare = "==";
                                    break;
                            }
                            String mark = "";
                            if (aylaProperty.getBaseType().equals("string")) {
                                mark = "'";
                            }
                            builder.append("DATAPOINT")
                                    .append("(")
                                    .append(functionBean.getDsn())
                                    .append(",")
                                    .append(propertiesBean.getProperty())
                                    .append(")")
                                    .append(" ").append(compare).append(" ").append(mark).append(propertiesBean.getValue()).append(mark);
                            // The separator is added after every entry except the last in the
                            // property list; one left dangling before ")" is removed below.
                            if (propertyCount != functionBean.getProperties().size()) {
                                builder.append(" && ");
                            }
                        }
                    }
                }
            }
            if (builder.toString().endsWith(" && ")) {
                builder.setLength(builder.length() - 4);
            }
            builder.append(")");
            count++;
            if (builder.length() == groupStart + 2) {
                builder.setLength(groupStart);
                continue;
            }
            // count stops the joiner from being written after the final group.
            if (count != conditions.size()) {
                if (cond == RuleEngineBean.Condition.ALL) {
                    builder.append(" && ");
                } else {
                    builder.append(" || ");
                }
            }
        }
        if (builder.toString().endsWith(" && ") || builder.toString().endsWith(" || ")) {
            builder.setLength(builder.length() - 4);
        }
        return builder.toString();
    }

    /**
     * Only the UUID, name, image, enabled flag, mode and raw expression are set here; conditions
     * are parsed separately through decodeCondition.
     */
    public RuleEngineBean decode(AylaRule rule) {
        RuleEngineBean bean = new RuleEngineBean(rule.getUUID());
        //设置表达式
        bean.setExpression(rule.getExpression());
        //设置名称
        bean.setName(Unicode.unicodeToString(rule.getName()));
        //设置图片
        try {
            // A description that is missing or not JSON is ignored. optString gives "" when bgImg
            // is absent.
            String description = rule.getDescription();
            JSONObject jsonObject = new JSONObject(description);
            bean.setImage(jsonObject.optString("bgImg"));
        } catch (Exception e) {
        }
        //开启状态
        bean.setEnabled(rule.getEnabled());
        //条件关系
        StringBuilder operators = new StringBuilder();
        splitTopLevel(rule.getExpression(), operators);
        if (operators.indexOf("&&") >= 0) {
            //and
            bean.setCondition(RuleEngineBean.Condition.ALL);
        } else {
            //or
            bean.setCondition(RuleEngineBean.Condition.ANY_ONE);
        }
        return bean;
    }

    /**
     * 移除括号下的集合
     *
     * @param text 表达式(((xcx)||(ewe)))
     * @return 移除后
     */
    private String removeParenthesizedGroups(String text) {
        // First strips the outer parentheses, then deletes the first balanced top-level group, and
        // recurses until the text stops changing. For example, "(a)||(b)" becomes "||(b)" and then
        // "||". replace removes every copy of that group, and a ")" with no matching "(" makes pop
        // throw EmptyStackException.
        final String original = text;
        text = stripOuterParentheses(text);
        Stack<Integer> stk = new Stack<>();
        for (int i = 0; i < text.toCharArray().length; i++) {
            char ch = text.charAt(i);
            if ('(' == ch) {//遇到左括号，就进栈
                stk.push(i);
            } else if (')' == ch) {//遇到右括号，就出栈
                int start = stk.pop();//出栈
                if (stk.empty()) {//如果堆栈为空栈，则出栈的元素表明已经找到了小括号
                    text = text.replace(text.substring(start, i + 1), "");//替换掉括号内容.
                    break;
                }
            }
        }
        if (!original.equals(text)) {
            text = removeParenthesizedGroups(text);
        }
        return text;
    }

    private String stripOuterParentheses(String text) {
        // Strips a wrapping pair only when the opening "(" matches the very last ")". So "((x))"
        // becomes "(x)" and then "x", while "(a)||(b)" is unchanged because the stack empties at
        // index 2, and "()" becomes "". It repeats until the text is stable.
        final String original = text;
        text = text.trim();
        if (text.startsWith("(") && text.endsWith(")")) {
            Stack<Integer> stk = new Stack<>();
            for (int i = 0; i < text.toCharArray().length; i++) {
                char ch = text.charAt(i);
                if ('(' == ch) {//遇到左括号，就进栈
                    stk.push(i);
                } else if (')' == ch) {//遇到右括号，就出栈
                    stk.pop();//出栈
                    if (stk.empty()) {//如果堆栈为空栈，则出栈的元素表明已经找到了小括号
                        if (i == text.length() - 1) {
                            if (text.length() > 2) {
                                text = text.substring(1, text.length() - 1);
                                text = text.trim();
                            } else {
                                return "";
                            }
                            break;
                        }
                    }
                }
            }
        }
        if (!original.equals(text)) {
            text = stripOuterParentheses(text);
        }
        return text;
    }

    /**
     * 解析联动规则表达式，获取对应的参数
     *
     * @param expression 表达式
     * @return String[]数组所含成员依次为dsn、属性名、属性值、比较符号(等于、小于、大于等)
     */
    public List<String[]> decodeCondition(String expression) {
        // One entry per parenthesised group that encodeExpression wrote, split on the operators
        // outside all parentheses. A group of several properties gives {dsn, property, value,
        // compare, property2, value2, compare2, ...}. Null or empty input gives an empty list.
        // The example expression in encodeExpression yields {D1,temp,30,>} and {D2,mode,auto,==}.
        List<String[]> conditionList = new ArrayList<>();
        if (!TextUtils.isEmpty(expression)) {
            for (String group : splitTopLevel(expression, new StringBuilder())) {
                List<String> condition = new ArrayList<>();
                for (String exp : splitTopLevel(stripOuterParentheses(group), new StringBuilder())) {
                    List<String> leaf = Arrays.asList(decode4Leaf(exp));
                    condition.addAll(condition.isEmpty() ? leaf : leaf.subList(1, leaf.size()));
                }
                conditionList.add(condition.toArray(new String[0]));
            }
        }
        return conditionList;
    }

    /**
     * Splits the text at the "&&" and "||" that stand outside all parentheses, and appends those
     * operators to operators. "(a && b) || (c)" gives "(a && b)" and "(c)", with "||".
     */
    private List<String> splitTopLevel(String text, StringBuilder operators) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '(') {
                depth++;
            } else if (ch == ')') {
                depth--;
            } else if (depth == 0 && (text.startsWith("&&", i) || text.startsWith("||", i))) {
                parts.add(text.substring(start, i).trim());
                operators.append(text, i, i + 2);
                start = i + 2;
                i++;
            }
        }
        parts.add(text.substring(start).trim());
        return parts;
    }

    /**
     * 解析动作
     */
    public String[] decodeAction(String expression) {
        // Expects "DATAPOINT(dsn,prop)=value". The dsn runs from the first "(" to the first ",",
        // the property ends at the first ")", and the value is everything after the first "=". For
        // example, "DATAPOINT(D1,mode)='auto'" gives {D1,mode,auto}. Input without "," or ")"
        // makes substring throw.
        String s = expression.substring(expression.indexOf("(") + 1, expression.indexOf(",")).trim();
        String s2 = expression.substring(expression.indexOf(",") + 1, expression.indexOf(")")).trim();
        String s3 = expression.substring(expression.indexOf("=") + 1);
        s3 = s3.trim();
        if (s3.startsWith("'") && s3.endsWith("'")) {
            s3 = s3.substring(1, s3.length() - 1);
        }
        Log.d("RuleEngineCoder", "decodeAction: dsn:" + s + " propertyName:" + s2 + " productValue:" + s3);
        return new String[]{s, s2, s3};
    }

    /**
     * 对规则表达式的每个执行节点进行解析
     * 例：DATAPOINT(dsn001,DO2) == 1
     *
     * @param expression 表达式节点
     * @return String[]数组所含成员依次为dsn、属性名、属性值、比较符号(等于、小于、大于等)
     */
    private String[] decode4Leaf(String expression) {
        // Peels any number of wrapping parentheses, so "(DATAPOINT(D1,temp) > 30)" becomes
        // "DATAPOINT(D1,temp) > 30".
        while (expression.startsWith("(") && expression.endsWith(")")) {
            expression = expression.substring(1, expression.length() - 1);
            expression = expression.trim();
        }
        int commaIndex = expression.indexOf(",");
        String dsn = expression.substring(expression.indexOf("(") + 1, commaIndex);
        int closeIndex = expression.indexOf(")");
        String propertyName = expression.substring(commaIndex + 1, closeIndex);
        //比较符号位于右括号后的两个空格之间
        int compareStart = expression.indexOf(" ", closeIndex) + 1;
        int compareEnd = expression.indexOf(" ", compareStart);
        String compare = expression.substring(compareStart, compareEnd);
        String productValue = expression.substring(compareEnd + 1);
        if (productValue.startsWith("'") && productValue.endsWith("'")) {
            productValue = productValue.substring(1, productValue.length() - 1);
        }
        Log.d("RuleEngineCoder", "decode4Leaf: dsn:" + dsn + " propertyName:" + propertyName + " productValue:" + productValue + " compare:" + compare);
        return new String[]{dsn, propertyName, productValue, compare};
    }
}
