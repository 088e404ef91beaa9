/* Stand-in for the host platform: the view of a shown form. It reads the form's metadata
   (forms/<formId>.json: entity, plugins, controls, operations, opplugins, basedata), creates the
   plug-ins and controls, fires the events in the host's order and prints one line for each thing it does. */
package kd.bos.mvc.base;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.HostModel;
import host.Store;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.AttachmentServiceHelper;

public class BaseView implements IFormView {

    /** Every open page by page id. */
    private static final Map<String, BaseView> PAGES = new LinkedHashMap<>();

    private FormShowParameter parameter;
    private BaseView parent;
    private JSONObject meta;
    private HostModel model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, String> cache = new LinkedHashMap<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final Map<String, List<AbstractFormPlugin>> clickListeners = new LinkedHashMap<>();
    private final Map<String, ConfirmCallBackListener> confirms = new LinkedHashMap<>();
    private Object returnData;
    private boolean closed;

    /** A form id without forms/<formId>.json: the run cannot go on. */
    public static class MissingForm extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public MissingForm(String formId) {
            super("unknown form id " + formId + ": no forms/" + formId + ".json");
        }
    }

    public static JSONObject loadMeta(String formId) {
        String name = "forms/" + formId + ".json";
        try (InputStream in = BaseView.class.getClassLoader().getResourceAsStream(name)) {
            if (in != null) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            Path file = Path.of("src/main/resources", name);
            if (Files.exists(file)) {
                return JSON.parseObject(Files.readString(file));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
        throw new MissingForm(formId);
    }

    public static BaseView find(String pageId) {
        return pageId == null ? null : PAGES.get(pageId);
    }

    /** The latest open page of a form. */
    public static BaseView findByFormId(String formId) {
        BaseView found = null;
        for (BaseView view : PAGES.values()) {
            if (view.parameter.getFormId().equals(formId)) {
                found = view;
            }
        }
        return found;
    }

    /** Opens a form: plug-ins, preOpenForm, initialize, registerListener, data, bind events. Null if cancelled. */
    public static BaseView open(FormShowParameter parameter, BaseView parent) {
        JSONObject meta = loadMeta(parameter.getFormId());
        BaseView view = parameter instanceof ListShowParameter ? new ListView() : new BaseView();
        view.parameter = parameter;
        view.parent = parent;
        view.meta = meta;
        JSONObject basedata = meta.getJSONObject("basedata");
        view.model = new HostModel(view, view.getEntityId(), basedata == null ? Map.of() : basedata);
        for (Object className : meta.getJSONArray("plugins") == null ? List.of() : meta.getJSONArray("plugins")) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) create(className);
            plugin.setView(view);
            view.plugins.add(plugin);
        }
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(view, parameter);
        for (AbstractFormPlugin plugin : view.plugins) {
            plugin.preOpenForm(preOpen);
        }
        if (preOpen.isCancel()) {
            view.print("open cancelled: " + preOpen.getCancelMessage());
            return null;
        }
        PAGES.put(parameter.getPageId(), view);
        if (parameter.getCaption() != null) {
            view.print("caption = " + parameter.getCaption());
        }
        EventObject event = new EventObject(view);
        for (AbstractFormPlugin plugin : view.plugins) {
            plugin.initialize();
        }
        for (AbstractFormPlugin plugin : view.plugins) {
            plugin.registerListener(event);
        }
        Object pkId = view.getPkId();
        if (pkId != null && parameter.getStatus() != OperationStatus.ADDNEW) {
            view.loadData();
        } else {
            view.model.createNewData();
            for (AbstractFormPlugin plugin : view.plugins) {
                plugin.afterCreateNewData(event);
            }
        }
        view.bindData();
        return view;
    }

    private static Object create(Object className) {
        try {
            return Class.forName(String.valueOf(className)).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plug-in " + className, e);
        }
    }

    private void loadData() {
        DynamicObject row = Store.find(getEntityId(), getPkId());
        if (row == null) {
            print("no " + getEntityId() + " row id=" + getPkId());
        }
        model.load(row, getPkId());
        EventObject event = new EventObject(this);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.loadData(new LoadDataEventArgs(this));
        }
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterLoadData(event);
        }
    }

    private void bindData() {
        EventObject event = new EventObject(this);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeBindData(event);
        }
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterBindData(event);
        }
        model.setDataChanged(false);
    }

    private Object getPkId() {
        return parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public boolean isClosed() {
        return closed;
    }

    public void print(String text) {
        System.out.println("[" + parameter.getFormId() + "] " + text);
    }

    /** A value as printed: references as entity#id, dates as text. */
    public static String text(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) value;
            return row.getPkValue() != null ? row.getDataEntityType().getName() + "#" + row.getPkValue()
                    : Store.toText(row);
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof Map) {
            StringJoiner joiner = new StringJoiner(", ", "{", "}");
            ((Map<?, ?>) value).forEach((k, v) -> joiner.add(k + "=" + text(v)));
            return joiner.toString();
        }
        return String.valueOf(value);
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        String entity = meta.getString("entity");
        return entity == null ? parameter.getFormId() : entity;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                if (value == null) {
                    cache.remove(key);
                } else {
                    cache.put(key, value);
                }
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    /** The control of the key as typed in the metadata (Tab, Html, BasedataEdit, ...); null if it has none. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        JSONObject types = meta.getJSONObject("controls");
        if (control == null && types != null && types.containsKey(key)) {
            String type = types.getString(key);
            for (String pkg : new String[]{"kd.bos.form.control.", "kd.bos.form.container.", "kd.bos.form.field."}) {
                try {
                    control = (Control) Class.forName(pkg + type).getDeclaredConstructor().newInstance();
                    break;
                } catch (ReflectiveOperationException e) {
                    continue;
                }
            }
            if (control == null) {
                throw new IllegalStateException("unknown control type " + type + " of " + key);
            }
            control.bind(this, key);
            controls.put(key, control);
        }
        return (T) control;
    }

    /** Every control of the metadata. */
    public List<Control> getControls() {
        List<Control> all = new ArrayList<>();
        JSONObject types = meta.getJSONObject("controls");
        if (types != null) {
            for (String key : types.keySet()) {
                all.add(getControl(key));
            }
        }
        return all;
    }

    public boolean isInvisible(String key) {
        return Boolean.FALSE.equals(visible.get(key));
    }

    /** A hidden or disabled control takes no click, value, F7 or upload from the user. */
    public boolean refusesInput(String key) {
        return isInvisible(key) || Boolean.FALSE.equals(enabled.get(key));
    }

    public void addClickListener(String key, AbstractFormPlugin plugin) {
        clickListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(plugin);
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return find(pageId);
    }

    /**
     * The open style is only printed here. The child always becomes another open page, opened at
     * once, whatever its show type or target key. The host instead places it in a new tab, a modal
     * dialog or the named container, as the style says.
     */
    @Override
    public void showForm(FormShowParameter child) {
        StringBuilder line = new StringBuilder("show form " + child.getFormId() + " "
                + child.getOpenStyle().getShowType());
        if (child.getOpenStyle().getTargetKey() != null) {
            line.append(" in ").append(child.getOpenStyle().getTargetKey());
        }
        line.append(" status=").append(child.getStatus());
        if (child instanceof BillShowParameter && ((BillShowParameter) child).getPkId() != null) {
            line.append(" pk=").append(((BillShowParameter) child).getPkId());
        }
        print(line.append(" params ").append(text(child.getCustomParams())).toString());
        open(child, this);
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /** beforeDoOperation (cancel honoured), the operation's type and plug-ins done on the store, afterDoOperation. */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        JSONObject operations = meta.getJSONObject("operations");
        String type = operations == null ? null : operations.getString(operateKey);
        if (type == null && ("refresh".equals(operateKey) || "updateview".equals(operateKey))) {
            type = operateKey;
        }
        OperationResult result = new OperationResult();
        if (type == null) {
            result.setSuccess(false);
            result.setMessage("no operation " + operateKey);
            print("operation " + operateKey + ": not defined");
            return result;
        }
        AbstractOperate operate = "donothing".equals(type) ? new Donothing(operateKey, option)
                : new FormOperate(operateKey, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            result.setSuccess(false);
            result.setMessage("cancelled");
            print("operation " + operateKey + ": cancelled");
            return result;
        }
        if (!option.toString().equals("{}")) {
            print("operation " + operateKey + " option " + option);
        }
        doOperate(type);
        runOperationPlugins(operateKey, operate.getOption(), result);
        result.setNeedWfAssignPersons("true".equals(operate.getOption().getVariableValue("wfassignpersons")));
        if (!"refresh".equals(type) && !"updateview".equals(type)) {
            print("operation " + operateKey + " (" + type + "): " + result);
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterDoOperation(after);
        }
        return result;
    }

    /** The operation service plug-ins that the metadata names on the operation ("opplugins"), in one transaction. */
    private void runOperationPlugins(String operateKey, OperateOption option, OperationResult result) {
        JSONObject named = meta.getJSONObject("opplugins");
        JSONArray classes = named == null ? null : named.getJSONArray(operateKey);
        if (classes == null) {
            return;
        }
        try (TXHandle tx = TX.required()) {
            try {
                for (Object className : classes) {
                    AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) create(className);
                    plugin.setOption(option);
                    plugin.beginOperationTransaction(new BeginOperationTransactionArgs(
                            new DynamicObject[]{model.getDataEntity(true)}));
                }
            } catch (KDBizException e) {
                tx.markRollback();
                result.setSuccess(false);
                result.setMessage(e.getMessage());
            }
        }
    }

    private void doOperate(String type) {
        DynamicObject data = model.getDataEntity(true);
        switch (type) {
            // Save and submit here only give a new row an id and store a copy. The host's save and
            // submit also run the validations configured on the operation, such as required
            // fields, before anything is stored.
            case "save":
            case "submit":
                if (data.getPkValue() == null || data.getLong("id") == 0L) {
                    data.set("id", Store.newId());
                }
                Store.save(getEntityId(), HostModel.copy(data));
                saveTempAttachments(data.getPkValue());
                if (parameter instanceof BillShowParameter) {
                    ((BillShowParameter) parameter).setPkId(data.getPkValue());
                }
                model.setDataChanged(false);
                print("saved " + getEntityId() + " id=" + data.getPkValue());
                break;
            case "delete":
                Store.delete(getEntityId(), data.getPkValue());
                print("deleted " + getEntityId() + " id=" + data.getPkValue());
                break;
            case "refresh":
                print("refresh status=" + parameter.getStatus());
                if (getPkId() == null && parameter instanceof BillShowParameter
                        && Store.find(getEntityId(), data.getPkValue()) != null) {
                    // a new bill that plug-in code saved: the page now shows the stored row
                    ((BillShowParameter) parameter).setPkId(data.getPkValue());
                }
                if (getPkId() != null) {
                    loadData();
                }
                bindData();
                break;
            default:
                break;
        }
    }

    /** As the host saves a bill: the files of its attachment panels not yet stored with a bill are kept against it. */
    private void saveTempAttachments(Object pkId) {
        for (Control control : controls.values()) {
            if (!(control instanceof AttachmentPanel)) {
                continue;
            }
            List<Map<String, Object>> files = new ArrayList<>();
            for (Map<String, Object> file : ((AttachmentPanel) control).getAttachmentData()) {
                if (!file.containsKey("pkid")) {
                    files.add(file);
                    file.put("entity", getEntityId());
                    file.put("pkid", String.valueOf(pkId));
                }
            }
            if (!files.isEmpty()) {
                AttachmentServiceHelper.saveTempAttachments(getEntityId(), pkId, parameter.getAppId(),
                        Map.of(control.getKey(), files));
            }
        }
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, ConfirmTypes.Default, listener);
    }

    /**
     * The types argument is ignored in this stub, and no box is shown: the listener is only held
     * until answerConfirm is called with its callback id. The host shows the box on the client and
     * calls back when the user answers.
     */
    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener) {
        confirms.put(listener.getCallBackId(), listener);
        print("confirm [" + listener.getCallBackId() + "] " + options + ": " + message
                + (detail == null ? "" : " | " + detail));
    }

    /** The user answered a confirm this view showed; false if it showed none with this id. */
    public boolean answerConfirm(String callBackId, MessageBoxResult result) {
        ConfirmCallBackListener listener = confirms.remove(callBackId);
        if (listener == null) {
            return false;
        }
        print("confirm [" + callBackId + "] answered " + result);
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, callBackId, result));
        return true;
    }

    public void click(String key) {
        Object source = getControl(key) == null ? key : getControl(key);
        List<AbstractFormPlugin> listeners = clickListeners.getOrDefault(key, List.of());
        print("click " + key + (listeners.isEmpty() ? " (no listener)" : ""));
        BeforeClickEvent before = new BeforeClickEvent(source);
        for (AbstractFormPlugin plugin : listeners) {
            plugin.beforeClick(before);
        }
        if (before.isCancel()) {
            print("click " + key + ": cancelled");
            return;
        }
        for (AbstractFormPlugin plugin : listeners) {
            plugin.click(new EventObject(source));
        }
    }

    public void selectTab(String tabKey) {
        print("tab selected " + tabKey);
        TabSelectEvent event = new TabSelectEvent(this);
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin instanceof TabSelectListener) {
                ((TabSelectListener) plugin).tabSelected(event);
            }
        }
    }

    /** Opens the F7 list of a base data field: its listeners get the list parameter, then the filters are printed. */
    public void f7(String key) {
        BasedataEdit edit = getControl(key);
        if (edit == null) {
            print("F7 " + key + ": no such base data control");
            return;
        }
        ListShowParameter list = new ListShowParameter();
        list.setFormId(model.basedataEntity(key));
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, HostModel.property(key), list);
        for (BeforeF7SelectListener listener : edit.getBeforeF7SelectListeners()) {
            listener.beforeF7Select(event);
        }
        print("F7 " + key + (event.isCancel() ? ": cancelled" : " filters " + list.getListFilterParameter().getQFilters()));
    }

    public void customEvent(String key) {
        print("custom event " + key);
        CustomEventArgs event = new CustomEventArgs(this, key);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.customEvent(event);
        }
    }

    /** A shown child of this view closed with the action id; if none is open, the plug-ins get the callback directly. */
    public void childClosed(String actionId, Object data) {
        for (BaseView view : new ArrayList<>(PAGES.values())) {
            CloseCallBack callBack = view.parameter.getCloseCallBack();
            if (view.parent == this && callBack != null && actionId.equals(callBack.getActionId())) {
                view.returnDataToParent(data);
                view.close();
                return;
            }
        }
        print("closed callback " + actionId + " (no open child)");
        ClosedCallBackEvent event = new ClosedCallBackEvent(this, actionId, data);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.closedCallBack(event);
        }
    }

    @Override
    public void showTipNotification(String message) {
        print("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        print("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        print("success: " + message);
    }

    @Override
    public void showOperationResult(OperationResult result, String title) {
        print("operation result " + title + ": " + result);
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            visible.put(key, show);
        }
        if (keys.length > 0) {
            print("visible " + show + ": " + String.join(", ", keys));
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
        if (keys.length > 0) {
            print("enable " + enable + ": " + String.join(", ", keys));
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
        print("status = " + status);
    }

    /** The stand-in has no client to repaint; it prints the status the page is shown in. */
    @Override
    public void updateView() {
        print("view updated status=" + parameter.getStatus());
    }

    /**
     * This does nothing in this stub. In the host it refreshes the one control with this key on
     * the client.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        print(key + " metadata = " + text(metadata));
    }

    /** The stand-in has no client to send actions to. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        print("return data " + text(data));
    }

    /** beforeClosed (cancel honoured), pageRelease, then closedCallBack on the parent's plug-in with the return data. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeClosed(before);
        }
        if (before.isCancel()) {
            print("close cancelled");
            return;
        }
        closed = true;
        PAGES.remove(getPageId());
        print("closed");
        EventObject event = new EventObject(this);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.pageRelease(event);
        }
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }
}
