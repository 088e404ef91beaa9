/* Stand-in for the host platform: the runner. It reads a scenario file (user, data, appCache,
   locks, open, steps), opens the form as the host would and plays each step; every view prints what it did,
   and at the end the store rows the run inserted, changed or deleted are printed.
   Usage: Runner <scenario.json>. Exit code 1 when the scenario or a form's metadata cannot be read. */
package host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.servicehelper.MutexServiceHelper;

public final class Runner {

    private Runner() {
    }

    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: Runner <scenario.json>");
            System.exit(1);
        }
        JSONObject scenario;
        try {
            scenario = JSON.parseObject(Files.readString(Path.of(args[0])));
        } catch (Exception e) {
            System.err.println("cannot read scenario " + args[0] + ": " + e.getMessage());
            System.exit(1);
            return;
        }
        try {
            run(scenario);
        } catch (BaseView.MissingForm e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    public static void run(JSONObject scenario) {
        Store.clear();
        JSONObject data = scenario.getJSONObject("data");
        if (data != null) {
            for (String entity : data.keySet()) {
                for (Object row : data.getJSONArray(entity)) {
                    Store.save(entity, Store.fromJson(entity, (JSONObject) row));
                }
            }
        }
        JSONObject user = scenario.getJSONObject("user");
        if (user != null) {
            RequestContext.set(user.getLongValue("id"), user.getString("name"));
        }
        JSONObject appCache = scenario.getJSONObject("appCache");
        if (appCache != null) {
            for (String app : appCache.keySet()) {
                JSONObject values = appCache.getJSONObject(app);
                values.forEach((key, value) -> AppCache.preload(app, key, plain(value)));
            }
        }
        MutexServiceHelper.clear();
        JSONArray locks = scenario.getJSONArray("locks");
        for (int i = 0; locks != null && i < locks.size(); i++) {
            JSONObject lock = locks.getJSONObject(i);
            MutexServiceHelper.lock(lock.getString("entity"), lock.getLong("id"), lock.getString("op"),
                    lock.getLongValue("user"));
        }
        Store.markSnapshot();

        JSONObject open = scenario.getJSONObject("open");
        if (open == null || open.getString("formId") == null) {
            throw new BaseView.MissingForm(String.valueOf(open));
        }
        String formId = open.getString("formId");
        JSONObject meta = BaseView.loadMeta(formId);
        FormShowParameter parameter = open.getBooleanValue("list") ? new ListShowParameter()
                : meta.containsKey("entity") ? new BillShowParameter() : new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setAppId(open.getString("appId"));
        Object pkId = plain(open.get("pkId"));
        if (parameter instanceof BillShowParameter) {
            ((BillShowParameter) parameter).setPkId(pkId);
        }
        String status = open.getString("status");
        parameter.setStatus(status != null ? OperationStatus.valueOf(status)
                : pkId != null ? OperationStatus.EDIT : OperationStatus.ADDNEW);
        JSONObject params = open.getJSONObject("params");
        if (params != null) {
            params.forEach((key, value) -> parameter.setCustomParam(key, plain(value)));
        }
        System.out.println("[" + formId + "] open status=" + parameter.getStatus()
                + (pkId == null ? "" : " pk=" + pkId) + " params " + BaseView.text(parameter.getCustomParams()));
        BaseView view = play(null, () -> BaseView.open(parameter, null));

        JSONArray steps = scenario.getJSONArray("steps");
        for (int i = 0; view != null && steps != null && i < steps.size(); i++) {
            JSONObject step = steps.getJSONObject(i);
            BaseView current = view;
            if (current.isClosed() && !step.containsKey("page")) {
                System.out.println("step " + step + ": the page is closed");
                continue;
            }
            BaseView next = play(current, () -> step(current, step));
            view = next == null ? current : next;
        }
        System.out.println("store changes:");
        for (String line : Store.changes()) {
            System.out.println("  " + line);
        }
    }

    /** Plays one step; returns the view later steps go to. */
    private static BaseView step(BaseView view, JSONObject step) {
        for (String input : new String[]{"set", "click", "f7", "upload"}) {
            if (step.containsKey(input) && view.refusesInput(step.getString(input))) {
                view.print(input + " " + step.getString(input) + ": refused, the control is disabled or hidden");
                return view;
            }
        }
        if (step.containsKey("set")) {
            view.getModel().setValue(step.getString("set"), value(step.getString("set"), step.get("value")));
        } else if (step.containsKey("click")) {
            view.click(step.getString("click"));
        } else if (step.containsKey("op")) {
            OperateOption option = OperateOption.create();
            JSONObject values = step.getJSONObject("option");
            if (values != null) {
                values.forEach((key, value) -> option.setVariableValue(key, String.valueOf(value)));
            }
            view.invokeOperation(step.getString("op"), option);
        } else if (step.containsKey("upload")) {
            AttachmentPanel panel = view.getControl(step.getString("upload"));
            List<Map<String, Object>> files = new ArrayList<>();
            for (Object file : step.getJSONArray("files")) {
                files.add(((JSONObject) file).getInnerMap());
            }
            panel.upload(files);
        } else if (step.containsKey("tab")) {
            view.selectTab(step.getString("tab"));
        } else if (step.containsKey("f7")) {
            view.f7(step.getString("f7"));
        } else if (step.containsKey("confirm")) {
            String id = step.getString("confirm");
            MessageBoxResult result = MessageBoxResult.valueOf(step.getString("result") == null ? "Yes"
                    : step.getString("result"));
            if (!view.answerConfirm(id, result)) {
                System.out.println("[" + view.getFormShowParameter().getFormId() + "] no confirm [" + id + "] shown");
            }
        } else if (step.containsKey("closed")) {
            view.childClosed(step.getString("closed"), plain(step.get("returnData")));
        } else if (step.containsKey("custom")) {
            view.customEvent(step.getString("custom"));
        } else if (step.containsKey("page")) {
            BaseView page = BaseView.findByFormId(step.getString("page"));
            if (page == null) {
                System.out.println("no open page of form " + step.getString("page"));
                return view;
            }
            System.out.println("-- page " + step.getString("page"));
            return page;
        } else if (step.containsKey("close")) {
            view.close();
            if (view.isClosed() && view.getParentView() != null) {
                return (BaseView) view.getParentView();
            }
        } else {
            System.out.println("unknown step " + step);
        }
        return view;
    }

    private interface Step {
        BaseView run();
    }

    /** Runs a step; an exception of the plug-ins is shown like the host shows it, a missing form ends the run. */
    private static BaseView play(BaseView view, Step step) {
        try {
            return step.run();
        } catch (BaseView.MissingForm e) {
            throw e;
        } catch (RuntimeException e) {
            String form = view == null ? "host" : view.getFormShowParameter().getFormId();
            if (e instanceof KDBizException) {
                // the host shows a business exception to the user as an error message
                System.out.println("[" + form + "] error: " + e.getMessage());
                return view;
            }
            System.out.println("[" + form + "] exception: " + e);
            e.printStackTrace(System.err);
            return view;
        }
    }

    /** A step value: a JSON object becomes a reference row (the store's row when it has one). */
    private static Object value(String field, Object value) {
        if (value instanceof JSONObject) {
            JSONObject ref = (JSONObject) value;
            String entity = ref.getString("entity") == null ? field : ref.getString("entity");
            Object stored = Store.find(entity, ref.get("id"));
            return stored != null ? stored : Store.fromJson(entity, ref);
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            // a date field's value, as the client sends it
            return DynamicObject.DateParser.parse((String) value);
        }
        return plain(value);
    }

    /** JSON values as the host holds them: whole numbers as Long, objects as maps, arrays as lists. */
    private static Object plain(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), plain(v)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(plain(item));
            }
            return list;
        }
        return value;
    }
}
