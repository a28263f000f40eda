#!/usr/bin/env python3
"""Writes src/main/res/raw/ixsalia.db, the shop database that the app copies on first start
(BaseModel, DatabaseHelper, ConnectionProvider): one table for each table that the code defines
(a table name with its IXSALIA_FIELD_NAMES list, or a row definition with its columns), plus
tools/ixsalia-extra.sql. Column types follow the names: n... integer, f... real, other text."""
import os, re, sqlite3

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "src/main/java")
OUT = os.path.join(ROOT, "src/main/res/raw/ixsalia.db")


def ctype(c):
    return "INTEGER" if c[:1] == "n" else "REAL" if c[:1] == "f" else "TEXT"


tables = {}
for dp, _, fs in os.walk(SRC):
    for f in fs:
        if not f.endswith((".java", ".kt")):
            continue
        s = open(os.path.join(dp, f), encoding="utf-8", errors="replace").read()
        names = re.findall(r'(?:setTableName\(|tableName = )"(\w+)"', s)
        lists = re.findall(r'(?:IXSALIA_FIELD_NAMES"?|fieldNamesKey)\s*,\s*((?:"[^"]*"\s*\+?\s*)+)', s)
        if names and lists:
            cols = re.sub(r'"\s*\+\s*"', "", lists[0]).replace('"', "")
            tables.setdefault(names[0].upper(), (names[0], [c.strip() for c in cols.split(",") if c.strip()]))
        for t in re.findall(r'super\("(\w+)",', s):
            cols = re.findall(r'(?:Column\.)?(?:of(?:Long|String|Double)|(?:long|int|string|double)Column)\("(\w+)"\)', s)
            if cols:
                tables.setdefault(t.upper(), (t, list(dict.fromkeys(cols))))

if os.path.exists(OUT):
    os.remove(OUT)
db = sqlite3.connect(OUT)
db.execute("PRAGMA page_size=1024")
for key, (name, cols) in sorted(tables.items()):
    cols = [c for c in dict.fromkeys(cols) if c != "_id"]
    db.execute(f"CREATE TABLE {name} (_id INTEGER PRIMARY KEY, " + ", ".join(f"{c} {ctype(c)}" for c in cols) + ")")
db.executescript(open(os.path.join(ROOT, "tools/ixsalia-extra.sql")).read())
db.commit()
db.execute("VACUUM")
db.close()
print(len(tables), "tables from the code, written to", OUT)
