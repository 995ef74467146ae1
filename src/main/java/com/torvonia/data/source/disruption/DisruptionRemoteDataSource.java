package com.torvonia.data.source.disruption;

import com.torvonia.data.net.VLService;
import com.torvonia.data.net.parser.DisruptionParser;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class DisruptionRemoteDataSource implements DisruptionDataSource {

    private final VLService vlService;

    public DisruptionRemoteDataSource(VLService vlService) {
        this.vlService = vlService;
    }

    @Override
    public void getAll(List<String> lineCodeList, GotDisruptionsCallback callback) {
        // A null or empty list makes no request, and the callback is never called.
        if(lineCodeList != null && lineCodeList.size() > 0) {
            vlService.getAllDisruptions(lineCodeList, callback::gotDisruptions);
        }
    }

    @Override
    public void getDisruptionsByLineCode(String lineCode, GotDisruptionsCallback callback) {

        // The delivered line code is not read. A failed download leaves its payload null and
        // gives the callback null, as no result; otherwise it gets a list, empty when both payloads
        // are empty.
        vlService.getDisruptions(lineCode, (deliveredLineCode, liveXml, plannedXml) -> {

            if (liveXml == null || plannedXml == null) {
                callback.gotDisruptions(null);
                return;
            }

            List<DisruptionEntity> results = new ArrayList<>();

            // Each non-empty payload is parsed on its own, and the lists are joined with live first.
            if (liveXml != null && !liveXml.equals("")) {
                results.addAll(DisruptionParser.parse(liveXml));
            }

            if (plannedXml != null && !plannedXml.equals("")) {
                results.addAll(DisruptionParser.parse(plannedXml));
            }

            callback.gotDisruptions(results);
        });
    }

    @Override
    public Single<List<DisruptionEntity>> getDisruptionsByLineCode(String lineCode) {
        return vlService.getDisruptions(lineCode);
    }

    @Override
    public void saveDisruptions(List<DisruptionEntity> disruptions) {

    }

    @Override
    public void deleteDisruptions(List<DisruptionEntity> disruptions) {

    }

    @Override
    public void makeDisruptionRead(String id) {

    }

    @Override
    public void updateDisruptions(List<DisruptionEntity> disruptions) {

    }
}
