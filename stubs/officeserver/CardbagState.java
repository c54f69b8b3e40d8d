// Stand-in for the office server's card bag service (invoices, packages, reimbursement templates), keeping each user's bag in memory.
package officeserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The card bag of each user, copied from data/cardbag.json at the user's first call: invoice
 * models with their fields, reimbursement templates, packages (id 0 is the default bag; status 1
 * being filled in, 2 in reimbursement, 3 reimbursed) and invoices (mainDeputyTag 1 main, 2 deputy
 * of relationInvoiceId; verifyStatus 0 verified, 1 invalid, 2 fake, 3 not verified, 4 not needed).
 * Reading invoices from uploaded files is an engine this stand-in has not: an uploaded file stays
 * "being recognized" for recognizeMillis, then becomes an invoice of the recognizeModel with empty
 * fields, for the user to fill in. Paths are under /rest/ai/user/reimbursement/v1/ (see routes()).
 */
class CardbagState {
    private static final Gson GSON = new Gson();
    private static final int TYPE_INT = 1;
    private static final int TYPE_LONG = 2;
    private static final int TYPE_DOUBLE = 3;
    private static final int TYPE_DATE = 6;
    private static final int TYPE_TIME = 7;
    private static final int TYPE_HEAD = 0x63;

    static class Field {
        String index;
        String desc;
        int type;
        boolean required;
        boolean lockedWhenVerified;
    }

    static class Model {
        long id;
        String modelName;
        List<Field> fields;
    }

    static class Template {
        long id;
        long templateId;
        long formId;
        String templateName;
        long sortNO;
        int isOften;
    }

    static class Pack {
        long id;
        String name;
        long templateId;
        long formId;
        String summaryId;
        int status = 1;
    }

    static class Invoice {
        long id;
        long packageId;
        long modelId;
        long createDate;
        int mainDeputyTag;
        String relationInvoiceId;
        int status = 1;
        int verifyStatus = 3;
        Map<String, String> values = new LinkedHashMap<>();
        Map<String, String> validInfo = new LinkedHashMap<>();
    }

    static class Upload {
        long id;
        long packageId;
        String fileName;
        long uploadedAt;
    }

    /** One user's bag; its lists are changed in place. */
    static class Bag {
        List<Pack> packages = new ArrayList<>();
        List<Invoice> invoices = new ArrayList<>();
        List<Template> templates = new ArrayList<>();
        List<Upload> uploads = new ArrayList<>();
        List<JsonObject> pcTasks = new ArrayList<>();
        long nextId = 10000;
    }

    static class Seed {
        long recognizeMillis;
        long recognizeModel;
        List<Model> models;
        Bag bag;
    }

    private final Seed seed;
    private final Map<String, Bag> bags = new HashMap<>();

    CardbagState(File file) throws IOException {
        seed = file.exists() ? GSON.fromJson(OfficeState.read(file), Seed.class) : GSON.fromJson("{\"models\":[],\"bag\":{}}", Seed.class);
    }

    // ---------------------------------------------------------------- routes

    /** ?packageId: the models of the package's invoices, for its tabs. */
    synchronized OfficeServer.Reply models(OfficeServer.Req req) {
        Bag bag = bag(req);
        long packageId = Long.parseLong(req.query.getOrDefault("packageId", "0"));
        Set<Long> used = new HashSet<>();
        for (Invoice invoice : bag.invoices) {
            if (invoice.packageId == packageId) {
                used.add(invoice.modelId);
            }
        }
        JsonArray list = new JsonArray();
        for (Model model : seed.models) {
            if (used.contains(model.id)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", model.id);
                item.addProperty("modelName", model.modelName);
                list.add(item);
            }
        }
        return ok(list);
    }

    /** {packageId, condition}: the package's invoices matching the words, with the upload tips. */
    synchronized OfficeServer.Reply search(OfficeServer.Req req) {
        Bag bag = bag(req);
        JsonObject body = req.json().getAsJsonObject();
        long packageId = body.get("packageId").getAsLong();
        String condition = body.has("condition") ? body.get("condition").getAsString().trim() : "";
        int recognized = recognize(bag, packageId);
        int waiting = 0;
        for (Upload upload : bag.uploads) {
            waiting += upload.packageId == packageId ? 1 : 0;
        }
        JsonArray list = new JsonArray();
        for (Invoice invoice : ordered(bag, packageId)) {
            Invoice main = invoice.mainDeputyTag == 2 ? find(bag, Long.parseLong(invoice.relationInvoiceId)) : invoice;
            if (condition.isEmpty() || matches(invoice, condition) || main != null && matches(main, condition)) {
                list.add(json(invoice, main == null ? invoice : main));
            }
        }
        JsonObject tips = new JsonObject();
        tips.addProperty("code", waiting > 0 || recognized > 0 ? 1 : 0);
        tips.addProperty("message", waiting > 0 ? waiting + " 张发票正在识别" : recognized > 0 ? recognized + " 张发票已识别，请核对" : "");
        tips.addProperty("polling", waiting > 0 ? 1 : 0);
        JsonObject extra = new JsonObject();
        extra.addProperty("unDistinguishCount", waiting);
        tips.add("extraInfo", extra);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "200");
        reply.addProperty("message", "");
        reply.add("data", list);
        reply.add("tips", tips);
        return OfficeServer.Reply.json(200, reply);
    }

    /** The packages being filled in, which invoices can move into. */
    synchronized OfficeServer.Reply packages(OfficeServer.Req req) {
        JsonArray list = new JsonArray();
        for (Pack pack : bag(req).packages) {
            if (pack.status == 1) {
                JsonObject item = new JsonObject();
                item.addProperty("id", pack.id);
                item.addProperty("name", pack.name);
                list.add(item);
            }
        }
        return ok(list);
    }

    /** {packageId, invoiceIds}: moves the free invoices, with their deputies, into the package. */
    synchronized OfficeServer.Reply move(OfficeServer.Req req) {
        Bag bag = bag(req);
        JsonObject body = req.json().getAsJsonObject();
        Pack target = pack(bag, body.get("packageId").getAsLong());
        if (target == null || target.status != 1) {
            return done(false, "卡包不存在或已提交");
        }
        List<Invoice> invoices = withDeputies(bag, ids(body.get("invoiceIds")));
        for (Invoice invoice : invoices) {
            if (invoice.status != 1) {
                return done(false, "报销中或已报销的发票不能移动");
            }
        }
        for (Invoice invoice : invoices) {
            invoice.packageId = target.id;
        }
        return done(true, "");
    }

    /** {invoiceIds}: deletes the free invoices and their deputies. */
    synchronized OfficeServer.Reply delete(OfficeServer.Req req) {
        Bag bag = bag(req);
        List<Invoice> invoices = withDeputies(bag, ids(req.json().getAsJsonObject().get("invoiceIds")));
        for (Invoice invoice : invoices) {
            if (invoice.status != 1) {
                return done(false, "报销中或已报销的发票不能删除");
            }
        }
        bag.invoices.removeAll(invoices);
        return done(true, "");
    }

    synchronized OfficeServer.Reply templates(OfficeServer.Req req) {
        List<Template> templates = new ArrayList<>(bag(req).templates);
        templates.sort((a, b) -> Long.compare(a.sortNO, b.sortNO));
        return ok(GSON.toJsonTree(templates));
    }

    /** [{id, isOften, sortNO}]: the templates' groups and order. */
    synchronized OfficeServer.Reply updateTemplates(OfficeServer.Req req) {
        Bag bag = bag(req);
        Map<Template, JsonObject> changes = new LinkedHashMap<>();
        for (JsonElement element : req.json().getAsJsonArray()) {
            JsonObject change = element.getAsJsonObject();
            Template template = null;
            for (Template t : bag.templates) {
                template = t.id == change.get("id").getAsLong() ? t : template;
            }
            if (template == null) {
                return ok(GSON.toJsonTree(false));
            }
            changes.put(template, change);
        }
        for (Map.Entry<Template, JsonObject> change : changes.entrySet()) {
            change.getKey().isOften = change.getValue().get("isOften").getAsInt();
            change.getKey().sortNO = change.getValue().get("sortNO").getAsLong();
        }
        return ok(GSON.toJsonTree(true));
    }

    /**
     * {templateId, formId, invoiceIds}: whether the invoices can be reimbursed with the template:
     * callCode 7 (straight to its form) or 1 (into a package first, for a template without a
     * form), with a warning to confirm; 0 with the reason when they can't.
     */
    synchronized OfficeServer.Reply check(OfficeServer.Req req) {
        Bag bag = bag(req);
        JsonObject body = req.json().getAsJsonObject();
        JsonObject result = new JsonObject();
        Template template = template(bag, body.get("templateId").getAsLong());
        String refusal = template == null ? "报销模板不存在" : null;
        int unverified = 0;
        for (Invoice invoice : withDeputies(bag, ids(body.get("invoiceIds")))) {
            if (invoice.status != 1) {
                refusal = "有发票已在报销中或已报销";
            } else if (invoice.verifyStatus == 1 || invoice.verifyStatus == 2) {
                refusal = "有无效的发票，不能报销";
            } else if (invoice.verifyStatus == 3) {
                unverified++;
            }
        }
        result.addProperty("callCode", refusal != null ? 0 : body.get("formId").getAsLong() > 0 ? 7 : 1);
        result.addProperty("message", refusal != null ? refusal : unverified > 0 ? unverified + " 张发票未通过查验，确定报销吗？" : "");
        return ok(result);
    }

    /** {templateId, formId, invoiceIds}: a new package of the template holding the invoices. */
    synchronized OfficeServer.Reply submit(OfficeServer.Req req) {
        Bag bag = bag(req);
        JsonObject body = req.json().getAsJsonObject();
        Template template = template(bag, body.get("templateId").getAsLong());
        List<Invoice> invoices = withDeputies(bag, ids(body.get("invoiceIds")));
        if (template == null || invoices.isEmpty()) {
            return OfficeServer.Reply.ok("500", "报销模板或发票不存在", null);
        }
        Pack pack = new Pack();
        pack.id = bag.nextId++;
        pack.name = template.templateName + " " + new SimpleDateFormat("MM-dd HH:mm").format(new Date());
        pack.templateId = template.templateId;
        pack.formId = body.get("formId").getAsLong();
        bag.packages.add(pack);
        for (Invoice invoice : invoices) {
            invoice.packageId = pack.id;
        }
        return ok(json(bag, pack));
    }

    /** ?templateId&pageNo&pageSize&mine: a page of the template's packages (mine: submitted ones). */
    synchronized OfficeServer.Reply page(OfficeServer.Req req) {
        Bag bag = bag(req);
        long templateId = Long.parseLong(req.query.get("templateId"));
        boolean mine = Boolean.parseBoolean(req.query.get("mine"));
        int pageNo = Integer.parseInt(req.query.get("pageNo"));
        int pageSize = Integer.parseInt(req.query.get("pageSize"));
        List<Pack> found = new ArrayList<>();
        for (Pack pack : bag.packages) {
            if (pack.id != 0 && pack.templateId == templateId && (pack.status != 1) == mine) {
                found.add(pack);
            }
        }
        found.sort((a, b) -> Long.compare(b.id, a.id));
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(found.size(), pageNo * pageSize); i++) {
            list.add(json(bag, found.get(i)));
        }
        JsonObject page = new JsonObject();
        page.add("data", list);
        page.addProperty("pages", (found.size() + pageSize - 1) / pageSize);
        return ok(page);
    }

    /** {id}: deletes a package being filled in; its invoices go back to the default bag. */
    synchronized OfficeServer.Reply deletePackage(OfficeServer.Req req) {
        Bag bag = bag(req);
        Pack pack = pack(bag, req.json().getAsJsonObject().get("id").getAsLong());
        if (pack == null || pack.id == 0 || pack.status != 1) {
            return done(false, "卡包不能删除");
        }
        for (Invoice invoice : bag.invoices) {
            if (invoice.packageId == pack.id) {
                invoice.packageId = 0;
            }
        }
        bag.packages.remove(pack);
        return done(true, "");
    }

    /** {id}: the package's invoices to reimburse, or code 1 when invalid ones must go first. */
    synchronized OfficeServer.Reply checkPackage(OfficeServer.Req req) {
        Bag bag = bag(req);
        long id = req.json().getAsJsonObject().get("id").getAsLong();
        List<Invoice> invoices = ordered(bag, id);
        if (invoices.isEmpty()) {
            return OfficeServer.Reply.ok("500", "卡包中没有发票", null);
        }
        int invalid = 0;
        JsonArray ids = new JsonArray();
        for (Invoice invoice : invoices) {
            invalid += invoice.verifyStatus == 1 || invoice.verifyStatus == 2 ? 1 : 0;
            if (invoice.mainDeputyTag != 2) {
                ids.add(invoice.id);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("code", invalid > 0 ? 1 : 0);
        result.addProperty("message", invalid > 0 ? "卡包中有 " + invalid + " 张无效发票，移除后才能报销，现在移除吗？" : "");
        result.add("invoiceIds", ids);
        return ok(result);
    }

    /** {id}: deletes the package's invalid invoices (with deputies); answers the ids left. */
    synchronized OfficeServer.Reply clearInvalid(OfficeServer.Req req) {
        Bag bag = bag(req);
        long id = req.json().getAsJsonObject().get("id").getAsLong();
        List<Long> invalid = new ArrayList<>();
        for (Invoice invoice : ordered(bag, id)) {
            if (invoice.verifyStatus == 1 || invoice.verifyStatus == 2) {
                invalid.add(invoice.id);
            }
        }
        bag.invoices.removeAll(withDeputies(bag, invalid));
        JsonArray left = new JsonArray();
        for (Invoice invoice : ordered(bag, id)) {
            left.add(invoice.id);
        }
        return ok(left);
    }

    /** {templateId, formId, invoiceIds}: hands the reimbursement to the user's PC client. */
    synchronized OfficeServer.Reply callPC(OfficeServer.Req req) {
        bag(req).pcTasks.add(req.json().getAsJsonObject());
        return done(true, "已发送到电脑端");
    }

    /**
     * {id}: commits the package to its form: a package in reimbursement answers its summary; one
     * with invalid invoices is refused; unverified ones are warned of.
     */
    synchronized OfficeServer.Reply commit(OfficeServer.Req req) {
        Bag bag = bag(req);
        Pack pack = pack(bag, req.json().getAsJsonObject().get("id").getAsLong());
        if (pack == null || pack.id == 0) {
            return OfficeServer.Reply.ok("500", "卡包不存在", null);
        }
        int unverified = 0;
        List<Invoice> invoices = ordered(bag, pack.id);
        for (Invoice invoice : invoices) {
            if (pack.status == 1 && (invoice.verifyStatus == 1 || invoice.verifyStatus == 2)) {
                return OfficeServer.Reply.ok("500", "卡包中有无效发票，不能报销", null);
            }
            unverified += invoice.verifyStatus == 3 ? 1 : 0;
        }
        if (pack.status == 1 && invoices.isEmpty()) {
            return OfficeServer.Reply.ok("500", "卡包中没有发票", null);
        }
        String warning = pack.status == 1 && unverified > 0 ? unverified + " 张发票未通过查验，确定报销吗？" : "";
        return OfficeServer.Reply.ok("200", warning, json(bag, pack));
    }

    /** multipart packageId, md5, file: the file is to be recognized into an invoice of the package. */
    synchronized OfficeServer.Reply upload(OfficeServer.Req req) {
        Bag bag = bag(req);
        Map<String, String> parts = new HashMap<>();
        String fileName = null;
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(req.header("Content-Type")));
        if (boundary.find()) {
            for (String part : req.body.split("--" + Pattern.quote(boundary.group(1)))) {
                Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
                int start = part.indexOf("\r\n\r\n");
                if (name.find() && start >= 0) {
                    if (name.group(3) != null) {
                        fileName = name.group(3);
                    } else {
                        parts.put(name.group(1), part.substring(start + 4).replaceAll("\r\n$", ""));
                    }
                }
            }
        }
        Pack pack = parts.containsKey("packageId") ? pack(bag, Long.parseLong(parts.get("packageId"))) : null;
        if (fileName == null || pack == null || pack.status != 1) {
            return OfficeServer.Reply.ok("500", "上传的文件或卡包不对", null);
        }
        Upload upload = new Upload();
        upload.id = bag.nextId++;
        upload.packageId = pack.id;
        upload.fileName = fileName;
        upload.uploadedAt = System.currentTimeMillis();
        bag.uploads.add(upload);
        JsonObject data = new JsonObject();
        data.addProperty("fileId", String.valueOf(upload.id));
        return ok(data);
    }

    /** ?id: the invoice's fields as rows (a head row first), its verify status and field errors. */
    synchronized OfficeServer.Reply detail(OfficeServer.Req req) {
        Bag bag = bag(req);
        Invoice invoice = find(bag, Long.parseLong(req.query.get("id")));
        if (invoice == null) {
            return OfficeServer.Reply.ok("500", "发票不存在", null);
        }
        Model model = model(invoice.modelId);
        JsonArray details = new JsonArray();
        JsonObject head = new JsonObject();
        head.addProperty("type", TYPE_HEAD);
        head.addProperty("index", "head");
        head.addProperty("desc", "");
        head.addProperty("value", model.modelName);
        head.addProperty("editFlag", "0");
        details.add(head);
        for (Field field : model.fields) {
            JsonObject row = new JsonObject();
            row.addProperty("type", field.type);
            row.addProperty("index", field.index);
            row.addProperty("desc", field.desc);
            row.addProperty("value", invoice.values.getOrDefault(field.index, ""));
            row.addProperty("editFlag", invoice.status == 1 ? "1" : "0");
            row.addProperty("validUsedFlag", field.lockedWhenVerified);
            details.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("verifyStatus", invoice.verifyStatus);
        data.add("details", details);
        data.add("validInfo", GSON.toJsonTree(invoice.validInfo));
        return ok(data);
    }

    /**
     * {id, details: [{index, value}]}: saves the fields of a free invoice and checks them: each
     * field's error ("" when right) in validInfo; a number already on another invoice of the model
     * makes it invalid (verifyInfo names the field); else it is verified when all fields are right.
     */
    synchronized OfficeServer.Reply update(OfficeServer.Req req) {
        Bag bag = bag(req);
        JsonObject body = req.json().getAsJsonObject();
        Invoice invoice = find(bag, body.get("id").getAsLong());
        if (invoice == null || invoice.status != 1) {
            return OfficeServer.Reply.ok("500", "发票不存在或已在报销中", null);
        }
        Model model = model(invoice.modelId);
        for (JsonElement element : body.getAsJsonArray("details")) {
            JsonObject detail = element.getAsJsonObject();
            String index = detail.get("index").getAsString();
            for (Field field : model.fields) {
                if (field.index.equals(index)) {
                    invoice.values.put(index, detail.has("value") && !detail.get("value").isJsonNull() ? detail.get("value").getAsString().trim() : "");
                }
            }
        }
        boolean allRight = true;
        invoice.validInfo.clear();
        for (Field field : model.fields) {
            String error = error(field, invoice.values.getOrDefault(field.index, ""));
            invoice.validInfo.put(field.index, error);
            allRight &= error.isEmpty();
        }
        JsonObject data = new JsonObject();
        String number = invoice.values.get("number");
        Invoice same = null;
        for (Invoice other : bag.invoices) {
            if (other != invoice && other.modelId == invoice.modelId && number != null && !number.isEmpty()
                    && number.equals(other.values.get("number"))) {
                same = other;
            }
        }
        if (same != null) {
            invoice.verifyStatus = 1;
            JsonObject verifyInfo = new JsonObject();
            verifyInfo.addProperty("field", "number");
            verifyInfo.addProperty("msg", "与另一张发票的号码相同");
            data.add("verifyInfo", verifyInfo);
        } else {
            invoice.verifyStatus = allRight ? 0 : 3;
        }
        data.addProperty("verifyStatus", invoice.verifyStatus);
        data.add("validInfo", GSON.toJsonTree(invoice.validInfo));
        return ok(data);
    }

    // ---------------------------------------------------------------- the bag

    private Bag bag(OfficeServer.Req req) {
        String user = OfficeState.text(req.session.user, "id");
        Bag bag = bags.get(user);
        if (bag == null) {
            bag = GSON.fromJson(GSON.toJson(seed.bag), Bag.class);
            bags.put(user, bag);
        }
        return bag;
    }

    /** Turns the package's uploads that have waited long enough into invoices; answers how many. */
    private int recognize(Bag bag, long packageId) {
        int count = 0;
        for (Iterator<Upload> it = bag.uploads.iterator(); it.hasNext(); ) {
            Upload upload = it.next();
            if (upload.packageId == packageId && System.currentTimeMillis() - upload.uploadedAt >= seed.recognizeMillis) {
                Invoice invoice = new Invoice();
                invoice.id = bag.nextId++;
                invoice.packageId = packageId;
                invoice.modelId = seed.recognizeModel;
                invoice.createDate = upload.uploadedAt;
                invoice.values.put("remark", upload.fileName);
                bag.invoices.add(invoice);
                it.remove();
                count++;
            }
        }
        return count;
    }

    /** The package's invoices, newest first, each main one followed by its deputies. */
    private List<Invoice> ordered(Bag bag, long packageId) {
        List<Invoice> mains = new ArrayList<>();
        for (Invoice invoice : bag.invoices) {
            if (invoice.packageId == packageId && invoice.mainDeputyTag != 2) {
                mains.add(invoice);
            }
        }
        mains.sort((a, b) -> a.createDate != b.createDate ? Long.compare(b.createDate, a.createDate) : Long.compare(b.id, a.id));
        List<Invoice> ordered = new ArrayList<>();
        for (Invoice main : mains) {
            ordered.add(main);
            for (Invoice invoice : bag.invoices) {
                if (invoice.packageId == packageId && invoice.mainDeputyTag == 2 && String.valueOf(main.id).equals(invoice.relationInvoiceId)) {
                    ordered.add(invoice);
                }
            }
        }
        return ordered;
    }

    private List<Invoice> withDeputies(Bag bag, List<Long> ids) {
        List<Invoice> invoices = new ArrayList<>();
        for (Invoice invoice : bag.invoices) {
            boolean deputyOfListed = invoice.mainDeputyTag == 2 && ids.contains(Long.valueOf(invoice.relationInvoiceId));
            if (ids.contains(invoice.id) || deputyOfListed) {
                invoices.add(invoice);
            }
        }
        return invoices;
    }

    private static boolean matches(Invoice invoice, String condition) {
        if (String.valueOf(invoice.values.get("total")).contains(condition)) {
            return true;
        }
        for (String value : invoice.values.values()) {
            if (value != null && value.contains(condition)) {
                return true;
            }
        }
        return false;
    }

    private static String error(Field field, String value) {
        if (value.isEmpty()) {
            return field.required ? field.desc + "不能为空" : "";
        }
        try {
            switch (field.type) {
                case TYPE_INT:
                case TYPE_LONG:
                case TYPE_DATE:
                case TYPE_TIME:
                    Long.parseLong(value);
                    break;
                case TYPE_DOUBLE:
                    if (Double.parseDouble(value) <= 0) {
                        return field.desc + "应大于 0";
                    }
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            return field.desc + "格式不对";
        }
        return "";
    }

    private Invoice find(Bag bag, long id) {
        for (Invoice invoice : bag.invoices) {
            if (invoice.id == id) {
                return invoice;
            }
        }
        return null;
    }

    private static Pack pack(Bag bag, long id) {
        for (Pack pack : bag.packages) {
            if (pack.id == id) {
                return pack;
            }
        }
        return null;
    }

    private static Template template(Bag bag, long templateId) {
        for (Template template : bag.templates) {
            if (template.templateId == templateId) {
                return template;
            }
        }
        return null;
    }

    private Model model(long id) {
        for (Model model : seed.models) {
            if (model.id == id) {
                return model;
            }
        }
        throw new IllegalStateException("no invoice model " + id);
    }

    private static List<Long> ids(JsonElement array) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement id : array.getAsJsonArray()) {
            ids.add(id.getAsLong());
        }
        return ids;
    }

    /** An invoice as the app lists it; a deputy is grouped with its main invoice. */
    private JsonObject json(Invoice invoice, Invoice main) {
        JsonObject item = new JsonObject();
        item.addProperty("id", invoice.id);
        item.addProperty("modelId", invoice.modelId);
        item.addProperty("modelName", model(invoice.modelId).modelName);
        String total = invoice.values.get("total");
        item.addProperty("total", total == null || total.isEmpty() ? "0.00" : total);
        item.addProperty("createDateDisplay", new SimpleDateFormat("yyyy-MM-dd").format(new Date(invoice.createDate)));
        item.addProperty("mainDeputyTag", invoice.mainDeputyTag);
        item.addProperty("relationInvoiceId", invoice.relationInvoiceId == null ? "" : invoice.relationInvoiceId);
        item.addProperty("status", invoice.status);
        item.addProperty("groupTag", new SimpleDateFormat("yyyy年MM月").format(new Date(main.createDate)));
        return item;
    }

    /** A package with the sum of its invoices. */
    private JsonObject json(Bag bag, Pack pack) {
        JsonObject item = GSON.toJsonTree(pack).getAsJsonObject();
        double total = 0;
        for (Invoice invoice : ordered(bag, pack.id)) {
            try {
                total += Double.parseDouble(invoice.values.getOrDefault("total", "0"));
            } catch (NumberFormatException e) {
                // an unchecked sum counts as nothing
            }
        }
        item.addProperty("total", String.format("%.2f", total));
        return item;
    }

    private static OfficeServer.Reply ok(JsonElement data) {
        return OfficeServer.Reply.ok("200", "", data);
    }

    private static OfficeServer.Reply done(boolean done, String message) {
        return OfficeServer.Reply.ok("200", message, GSON.toJsonTree(done));
    }
}
