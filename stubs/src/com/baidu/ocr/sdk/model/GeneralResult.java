// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk): the answer of a general text recognition,
// as the word list and as the service's JSON ({"words_result":[{"words":...}],"words_result_num":n}).
package com.baidu.ocr.sdk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeneralResult {
    private final List<WordSimple> wordList;
    private final String jsonRes;

    public GeneralResult(List<String> lines) {
        List<WordSimple> words = new ArrayList<>();
        JSONArray array = new JSONArray();
        try {
            for (String line : lines) {
                words.add(new WordSimple(line));
                array.put(new JSONObject().put("words", line));
            }
            jsonRes = new JSONObject().put("words_result", array).put("words_result_num", lines.size()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        wordList = Collections.unmodifiableList(words);
    }

    public List<WordSimple> getWordList() {
        return wordList;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
