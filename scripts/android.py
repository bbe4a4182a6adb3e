#!/usr/bin/env python3
"""Turns the Android libraries that Maven copied into something javac and Robolectric can use.

Run by Maven (exec-maven-plugin) from the project's root, after the libraries are copied:
- each AAR's classes.jar, and each plain jar, is unpacked into target/classes (test AARs into
  target/test-classes);
- each AAR's R class is written from its R.txt, with unique ids (0x7f20xxxx upward), since the
  R.txt of an AAR holds placeholders and library code uses R.id values as View tag keys;
- the app's resources are compiled by aapt, and Robolectric is told where they are.
"""
import collections
import io
import os
import re
import subprocess
import zipfile

TARGET = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack(jar_bytes, into):
    with zipfile.ZipFile(io.BytesIO(jar_bytes)) as jar:
        for name in jar.namelist():
            if not name.endswith("module-info.class"):
                jar.extract(name, into)


def unpack_libraries(folder, into):
    r_files = {}
    for lib in sorted(os.listdir(folder)):
        path = os.path.join(folder, lib)
        if lib.endswith(".jar"):
            with open(path, "rb") as f:
                unpack(f.read(), into)
            continue
        with zipfile.ZipFile(path) as aar:
            unpack(aar.read("classes.jar"), into)
            if "R.txt" in aar.namelist():
                package = re.search(r'package="([^"]+)"', aar.read("AndroidManifest.xml").decode()).group(1)
                r_files.setdefault(package, []).append(aar.read("R.txt").decode())
    return r_files


def write_r_classes(r_files, out):
    ids = {}

    def id_of(kind, name):
        return ids.setdefault((kind, name), 0x7f200000 + len(ids))

    for package, texts in r_files.items():
        fields = collections.defaultdict(dict)
        for text in texts:
            arrays, styleables, children = {}, [], collections.defaultdict(list)
            for line in text.splitlines():
                parts = line.split(None, 3)
                if len(parts) < 4:
                    continue
                java_type, kind, name, value = parts
                if java_type == "int[]":
                    arrays[name] = [int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", value)]
                elif kind == "styleable":
                    styleables.append((name, int(value)))
                else:
                    fields[kind][name] = str(id_of(kind, name))
            for name, index in styleables:
                parent = max((a for a in arrays if name.startswith(a + "_")), key=len)
                children[parent].append((name[len(parent) + 1:], index))
            for parent, values in arrays.items():
                attrs = []
                for attr, index in children[parent]:
                    value = values[index]
                    framework = 0 < value < 0x7f000000
                    attrs.append((value if framework else id_of("attr", attr), attr))
                attrs.sort()
                fields["styleable"][parent] = "{" + ", ".join(str(v) for v, _ in attrs) + "}"
                for position, (_, attr) in enumerate(attrs):
                    fields["styleable"][parent + "_" + attr] = str(position)
        folder = os.path.join(out, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, "R.java"), "w") as f:
            f.write(f"package {package};\n\npublic final class R {{\n")
            for kind, members in sorted(fields.items()):
                f.write(f"    public static final class {kind} {{\n")
                for name, value in sorted(members.items()):
                    java_type = "int[]" if value.startswith("{") else "int"
                    f.write(f"        public static final {java_type} {name} = {value};\n")
                f.write("    }\n")
            f.write("}\n")


def main():
    classes, test_classes = os.path.join(TARGET, "classes"), os.path.join(TARGET, "test-classes")
    write_r_classes(unpack_libraries(os.path.join(TARGET, "libs"), classes),
                    os.path.join(TARGET, "generated-sources", "library-r"))
    unpack_libraries(os.path.join(TARGET, "test-libs"), test_classes)
    apk = os.path.abspath(os.path.join(TARGET, "resources.ap_"))
    subprocess.run(["aapt", "package", "-f", "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res",
                    "-I", FRAMEWORK, "-F", apk], check=True)
    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={os.path.abspath('src/main/AndroidManifest.xml')}\n"
                f"android_resource_apk={apk}\n"
                "android_custom_package=com.lorderex.app3856ei\n")


if __name__ == "__main__":
    main()
