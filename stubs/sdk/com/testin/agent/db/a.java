/*
 * Stand-in for the Testin SDK's crash record (com.testin.agent.db.a): each setter stores its value
 * under the setter's own name; utils.a.b turns the record into JSON.
 */
package com.testin.agent.db;

import java.util.LinkedHashMap;
import java.util.Map;

public class a {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public Map<String, Object> a() {
        return fields;
    }

    public void c(int value) { fields.put("c", value); }
    public void d(String value) { fields.put("d", value); }
    public void f(String value) { fields.put("f", value); }
    public void g(String value) { fields.put("g", value); }
    public void h(String value) { fields.put("h", value); }
    public void i(String value) { fields.put("i", value); }
    public void j(String value) { fields.put("j", value); }
    public void k(String value) { fields.put("k", value); }
    public void l(String value) { fields.put("l", value); }
    public void n(String value) { fields.put("n", value); }
    public void o(String value) { fields.put("o", value); }
    public void p(String value) { fields.put("p", value); }
    public void q(String value) { fields.put("q", value); }
    public void r(String value) { fields.put("r", value); }
}
