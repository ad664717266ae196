/*
 * A configuration holds a file name and mappings; each mapping names one service and lists that
 * service's output fields, and each field carries a selected flag. Nothing is validated or copied,
 * so the lists stay shared with the caller.
 */
package com.pb.spectrum.productsdk.profiling.rule.iometadata;

import java.util.List;

/**
 * The services that a table's records go through, and the service output fields that are kept.
 */
public class ServiceConfiguration {
    private final String filename;
    private final List<Mapping> mapping;

    public ServiceConfiguration(String filename, List<Mapping> mapping) {
        this.filename = filename;
        this.mapping = mapping;
    }

    public String getFilename() {
        return filename;
    }

    public List<Mapping> getMapping() {
        return mapping;
    }

    public static class Mapping {
        private final String servicename;
        private final List<OutputField> serviceoutputfields;

        public Mapping(String servicename, List<OutputField> serviceoutputfields) {
            this.servicename = servicename;
            this.serviceoutputfields = serviceoutputfields;
        }

        public String getServicename() {
            return servicename;
        }

        public List<OutputField> getServiceoutputfields() {
            return serviceoutputfields;
        }
    }

    public static class OutputField {
        private final String name;
        /**
         * In the test addr.city is selected and addr.zip is not, and a preview that names no
         * columns shows Geo~addr_city but no Geo~addr_zip.
         */
        private final boolean selected;

        public OutputField(String name, boolean selected) {
            this.name = name;
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
